// Stand-in for the vendor UI library's COUIPercentWidthRecyclerView (com.coui.appcompat.grid),
// written from the app's callers: a RecyclerView; the pointer-down switch is kept and has no
// other effect here.
package com.coui.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class COUIPercentWidthRecyclerView extends RecyclerView {
    private boolean enablePointerDownAction = true;

    public COUIPercentWidthRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEnablePointerDownAction(boolean enable) {
        enablePointerDownAction = enable;
    }
}
