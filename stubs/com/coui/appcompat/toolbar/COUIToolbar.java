// Stand-in for the vendor UI library's com.coui.appcompat.toolbar.COUIToolbar: the AndroidX
// Toolbar with clearMenu().
package com.coui.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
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
}
