// Stand-in for the vendor UI library's com.coui.appcompat.viewpager.adapter.COUIFragmentStateAdapter:
// AndroidX FragmentStateAdapter.
package com.coui.appcompat.viewpager.adapter;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

public abstract class COUIFragmentStateAdapter extends FragmentStateAdapter {
    public COUIFragmentStateAdapter(FragmentActivity activity) {
        super(activity);
    }
}
