/*
 * Fades a divider line in an AppBarLayout in and widens it to the full width as the content below
 * the bar scrolls up. onStartNestedScroll never claims the scroll and always returns false. On the
 * first vertical scroll that qualifies, it records the bar height, the scroll target and the
 * divider, and works out the fade and width thresholds from dimension resources. It then gives the
 * target a ScrollListener built around this behavior. onListScroll, also reached through onScroll
 * for list views, reads the window Y of the target's first visible child and maps it onto the
 * divider's alpha and side margins.
 */
package com.coloros.gamesettings.base.behavior

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.coloros.gamesettings.R
import com.google.android.material.appbar.AppBarLayout
import scroll.ScrollListener
import kotlin.math.absoluteValue

class SecondToolbarBehavior(context: Context, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<View>(context, attrs),
    AbsListView.OnScrollListener {

    private val resources: Resources = context.resources
    /**
     * Reused by every getLocationInWindow call, so scrolling allocates nothing; index 1 holds the
     * window Y.
     */
    private val location = intArrayOf(0, 0)
    private var scrollTarget: View? = null
    private var dividerLine: View? = null
    private var dividerParams: AppBarLayout.LayoutParams? = null
    private var scrollChild: View? = null
    private var scrollY: Int = 0
    private var headerHeight: Int = 0
    private var alphaStart: Int = 0
    private var marginStart: Int = 0
    private var marginEnd: Int = 0
    private val marginHorizontal =
        resources.getDimensionPixelOffset(R.dimen.preference_divider_margin_horizontal)
    private val alphaRange =
        resources.getDimensionPixelOffset(R.dimen.preference_line_alpha_range_change_offset)
    private val widthRange =
        resources.getDimensionPixelOffset(R.dimen.preference_divider_width_change_offset)

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int,
    ): Boolean {
        val appbar = child as AppBarLayout
        if (axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0) {
            // Acts only when the app bar plus the scrolling child fill the coordinator; for
            // example, with a coordinator of 2000, content of 1800 and a bar of 200, 200 <= 200
            // passes.
            if (coordinatorLayout.height - directTargetChild.height <= appbar.height) {
                // headerHeight stays 0 until this block runs, so the thresholds and scrollTarget
                // are captured once. Later nested scrolls still get a listener, but onListScroll
                // keeps measuring the first target.
                if (headerHeight <= 0) {
                    headerHeight = appbar.measuredHeight
                    scrollTarget = target
                    dividerLine = appbar.findViewById(R.id.divider_line)
                    dividerParams = dividerLine?.layoutParams as? AppBarLayout.LayoutParams
                    alphaStart = headerHeight - alphaRange
                    marginEnd =
                        headerHeight - resources.getDimensionPixelOffset(R.dimen.preference_divider_width_start_count_offset)
                    marginStart = marginEnd - widthRange
                }
                target.setOnScrollChangeListener(ScrollListener(this))
            }
        }
        return false
    }

    override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) = Unit

    override fun onScroll(
        absListView: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int,
    ) = onListScroll()

    fun onListScroll() {
        // The first VISIBLE child is measured because it is what moves as the content scrolls;
        // with no children, or none visible, the target itself is used.
        scrollChild = if (scrollTarget is ViewGroup && (scrollTarget as ViewGroup).childCount > 0) {
            val viewGroup = scrollTarget as ViewGroup
            var child: View? = null
            for (i in 0 until viewGroup.childCount) {
                if (viewGroup.getChildAt(i).visibility == View.VISIBLE) {
                    child = viewGroup.getChildAt(i)
                    break
                }
            }
            child ?: scrollTarget
        } else {
            scrollTarget
        }
        scrollChild?.getLocationInWindow(location)
        scrollY = location[1]
        // Fade the divider in as the content scrolls under the toolbar
        val alpha = when {
            scrollY < alphaStart -> alphaRange
            scrollY > headerHeight -> 0
            else -> headerHeight - scrollY
        }
        // With headerHeight 200 and alphaRange 40, alphaStart is 160. Y 180 gives 20/40 = 0.5, Y
        // 200 or more gives 0, and Y 160 or less keeps the divider fully opaque.
        if (scrollY > alphaStart) {
            dividerLine?.alpha = alpha.absoluteValue.toFloat() / alphaRange
        } else {
            dividerLine?.alpha = 1f
        }
        // Shrink the divider's side margins as the content scrolls further up
        val margin = when {
            scrollY < marginStart -> widthRange
            scrollY > marginEnd -> 0
            else -> marginEnd - scrollY
        }
        // With marginEnd 180, widthRange 40 (so marginStart 140) and marginHorizontal 24: Y 160
        // gives margin 20, density 0.5 and 12px on each side. Y above 180 keeps the full 24, and Y
        // below 140 gives 0.
        val density = margin.absoluteValue.toFloat() / widthRange
        dividerParams?.apply {
            val horizontal = ((1 - density) * marginHorizontal).toInt()
            setMargins(horizontal, topMargin, horizontal, bottomMargin)
        }
        // Assigning the params back is what makes the view lay out again with the new margins.
        dividerLine?.layoutParams = dividerParams
    }

}
