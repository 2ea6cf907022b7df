/*
 * One-shot layout listener that positions a preference list once the app bar has a measured
 * height. It then reports that height to the fragment and unregisters itself.
 */
package com.coloros.gamesettings.base

import android.view.ViewGroup
import android.view.ViewTreeObserver
import app.gamesettings.util.DesignPxConverter
import com.coloros.gamesettings.R
import com.google.android.material.appbar.AppBarLayout

class ListPaddingListener(
    val fragment: BasePreferenceFragment,
    val appBarLayout: AppBarLayout
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // A page with its own title in the list starts under the app bar; any other starts below it.
        val topMargin = if (fragment.getTitleResId() != null) 0 else appBarLayout.measuredHeight
        // Bottom padding is the navigation bar height plus the fragment's top inset plus the
        // footer margin, for example 100 + 20 + 24 = 144 px; without a context it is 0.
        val padding = fragment.context?.let {
            DesignPxConverter.getNavigationBarHeight(it) +
                    fragment.getContentTopInset() +
                    it.resources.getDimensionPixelSize(R.dimen.footer_min_margin_bottom)
        } ?: 0
        fragment.listView.apply {
            setPadding(0, 0, 0, padding)
            layoutParams = (layoutParams as? ViewGroup.MarginLayoutParams)?.also {
                it.topMargin = topMargin
            }
        }
        fragment.onAppBarMeasured(appBarLayout.measuredHeight)
        // Removing itself keeps this from running again on every later layout pass.
        fragment.listView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }
}
