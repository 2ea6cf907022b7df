// Stand-in for the vendor UI library's com.coui.appcompat.tablayout.COUITabLayoutMediator: links a
// COUITabLayout to a COUIViewPager2 through Material's TabLayoutMediator on the wrapped ViewPager2.
package com.coui.appcompat.tablayout;

import com.coui.appcompat.viewpager.COUIViewPager2;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public class COUITabLayoutMediator {
    public interface TabConfigurationStrategy {
        void onConfigureTab(TabLayout.Tab tab, int position);
    }

    private final TabLayoutMediator mediator;

    public COUITabLayoutMediator(COUITabLayout tabLayout, COUIViewPager2 viewPager, TabConfigurationStrategy strategy) {
        mediator = new TabLayoutMediator(tabLayout, viewPager.getViewPager2(), strategy::onConfigureTab);
    }

    public void attach() {
        mediator.attach();
    }
}
