/*
 * On the app bar's first layout pass, unregisters itself and then gives each view from
 * paddedViewIds that the activity has a top margin equal to the bar's height, clearing the view's
 * top and bottom padding.
 */
package com.coloros.gamesettings.base

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.google.android.material.appbar.AppBarLayout

class ToolbarPaddingListener(
    val appBarLayout: AppBarLayout,
    val activity: FooterBaseActivity
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        appBarLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val height = appBarLayout.height
        for (viewId in FooterBaseActivity.paddedViewIds) {
            activity.findViewById<View>(viewId)?.apply {
                setPadding(paddingStart, 0, paddingEnd, 0)
                (layoutParams as ViewGroup.MarginLayoutParams).apply {
                    topMargin = height
                    // Reassigning the params makes the view lay itself out again with the new
                    // margin.
                    layoutParams = this
                }
            }
        }
    }
}
