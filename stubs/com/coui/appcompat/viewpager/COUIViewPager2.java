// Stand-in for the vendor UI library's com.coui.appcompat.viewpager.COUIViewPager2. AndroidX
// ViewPager2 is final, so this is a FrameLayout that holds one ViewPager2 and passes the calls on.
// The inner pager takes this view's id (this view saves no state of its own), so the pager's
// state and its FragmentStateAdapter's fragments are restored after recreation.
package com.coui.appcompat.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

public class COUIViewPager2 extends FrameLayout {
    private final ViewPager2 viewPager2;

    public COUIViewPager2(Context context) {
        this(context, null);
    }

    public COUIViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager2 = new ViewPager2(context);
        viewPager2.setId(getId() != NO_ID ? getId() : generateViewId());
        setSaveEnabled(false);
        addView(viewPager2, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The wrapped pager (for the tab mediator stand-in). */
    public ViewPager2 getViewPager2() {
        return viewPager2;
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        viewPager2.setAdapter(adapter);
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return viewPager2.getAdapter();
    }

    public void setOffscreenPageLimit(int limit) {
        viewPager2.setOffscreenPageLimit(limit);
    }

    public int getOffscreenPageLimit() {
        return viewPager2.getOffscreenPageLimit();
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager2.setCurrentItem(item, smoothScroll);
    }

    public int getCurrentItem() {
        return viewPager2.getCurrentItem();
    }

    public void registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        viewPager2.registerOnPageChangeCallback(callback);
    }
}
