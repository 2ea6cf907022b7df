// Stand-in for the vendor UI library's com.coui.appcompat.toolbar.COUIToolbar: the AndroidX
// Toolbar with clearMenu(). Its navigation button carries the word "Back" over the placeholder icon.
package com.coui.appcompat.toolbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    private TextView navigationWord;

    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Removes every item of the toolbar's menu. */
    public void clearMenu() {
        getMenu().clear();
    }

    @Override
    public void setNavigationIcon(@Nullable Drawable icon) {
        super.setNavigationIcon(icon);
        if (navigationWord == null && icon != null) {
            navigationWord = new TextView(getContext());
            navigationWord.setText("Back");
            navigationWord.setTextColor(Color.WHITE);
            navigationWord.setTextSize(12);
            addView(navigationWord);
        }
        if (navigationWord != null) {
            navigationWord.setVisibility(icon == null ? GONE : VISIBLE);
        }
    }

    /** Lays the word out over the navigation button, whose drawable is the navigation icon. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        for (int i = 0; navigationWord != null && i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == getNavigationIcon()) {
                int x = (child.getLeft() + child.getRight() - navigationWord.getMeasuredWidth()) / 2;
                int y = (child.getTop() + child.getBottom() - navigationWord.getMeasuredHeight()) / 2;
                navigationWord.layout(x, y, x + navigationWord.getMeasuredWidth(), y + navigationWord.getMeasuredHeight());
            }
        }
    }
}
