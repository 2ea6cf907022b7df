/*
 * Fades a per-page divider under a tab row in, then narrows its side margins to zero, as content
 * scrolls up beneath an AppBarLayout. On the first nested-scroll start it finds the COUITabLayout
 * in the bar, the pager and its RecyclerView layout manager, and derives thresholds from the bar's
 * measured height. Every later start looks up the divider inside the current page. While the tab
 * layout is enabled, each start also points scrollTarget at the scrolling view and installs a
 * TabScrollListener built around this behavior. onListScroll turns the window Y of that view's
 * first visible child into alpha and margins, and the nested scroll itself is never claimed.
 */
package com.coloros.gamesettings.base.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import com.coloros.gamesettings.R
import com.coui.appcompat.tablayout.COUITabLayout
import com.coui.appcompat.viewpager.COUIViewPager2
import com.google.android.material.appbar.AppBarLayout
import scroll.TabScrollListener
import kotlin.math.absoluteValue

class SmallTabBehavior(context: Context, attrs: AttributeSet?) : CoordinatorLayout.Behavior<View>(context, attrs),
    AbsListView.OnScrollListener {

    private val marginHorizontal =
        context.resources.getDimensionPixelOffset(R.dimen.preference_divider_margin_horizontal)
    private val alphaRange =
        context.resources.getDimensionPixelOffset(R.dimen.preference_line_alpha_range_change_offset)
    private val widthRange =
        context.resources.getDimensionPixelOffset(R.dimen.preference_divider_width_change_offset)
    private val location = intArrayOf(0, 0)

    private var scrollTarget: View? = null
    private var tabLayout: COUITabLayout? = null
    private var scrollChild: View? = null
    private var dividerLine: View? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var viewPager: COUIViewPager2? = null
    private var dividerParams: ViewGroup.MarginLayoutParams? = null
    private var headerHeight: Int = 0
    private var tabStart: Int = 0
    private var marginThreshold: Int = 0
    private var tabThreshold: Int = 0

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int,
    ): Boolean {
        val appbar = child as AppBarLayout
        // tabLayout doubles as the set-up flag, so if the bar holds no COUITabLayout this block
        // runs again on every start. When several children match, the last one wins, because the
        // loop does not break.
        if (tabLayout == null) {
            for (i in 0 until appbar.childCount) {
                if (appbar.getChildAt(i) is COUITabLayout) {
                    tabLayout = appbar.getChildAt(i) as COUITabLayout
                }
            }
            viewPager = coordinatorLayout.findViewById(R.id.viewpager)
            // Pages are reached through the pager's RecyclerView, the first child of the ViewPager2
            // that COUIViewPager2 holds. If it is not one, no divider is ever found.
            val view = (viewPager?.getChildAt(0) as? ViewGroup)?.getChildAt(0) as? RecyclerView
            layoutManager = view?.layoutManager
            val viewRect = intArrayOf(0, 0)
            appbar.getLocationInWindow(viewRect)
            headerHeight = appbar.measuredHeight
            tabStart = headerHeight - alphaRange
            // tabStart and marginThreshold share one value, so the two animations sit back to
            // back. With header 200, alphaRange 40 and widthRange 40, the alpha changes for Y
            // between 160 and 200, and the margins change for Y between 120 and 160.
            marginThreshold = headerHeight - alphaRange
            tabThreshold = tabStart - widthRange
        }

        // The divider is looked up on every start so it follows whichever page is current. If that
        // page is not laid out, findViewByPosition yields null and onListScroll does nothing until
        // a later start finds one.
        val childView = viewPager?.let { layoutManager?.findViewByPosition(it.currentItem) }
        dividerLine = childView?.findViewById(R.id.divider_tab_line)
        dividerLine?.run { dividerParams = layoutParams as? ViewGroup.MarginLayoutParams }

        // While the tabs are disabled, scrollTarget and its listener keep whatever an earlier
        // start set.
        if (tabLayout?.isEnabled == true) {
            scrollTarget = target
            scrollTarget?.setOnScrollChangeListener(TabScrollListener(this))
            var child: View? = null
            if (scrollTarget is ViewGroup && (scrollTarget as ViewGroup).childCount > 0) {
                val viewGroup = scrollTarget as ViewGroup
                for (index in 0 until viewGroup.childCount) {
                    if (viewGroup.getChildAt(index).visibility == View.VISIBLE) {
                        child = viewGroup.getChildAt(index)
                        break
                    }
                }
            }
            val view = child ?: scrollTarget as View
            view.getLocationInWindow(intArrayOf(0, 0))
            appbar.measuredHeight
        }
        return false
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) = Unit

    override fun onScroll(
        view: AbsListView,
        firstVisibleItem: Int,
        visibleItemCount: Int,
        totalItemCount: Int,
    ) = onListScroll()

    fun onListScroll() {
        // There is nothing to fade or resize until a divider has been found for the current page.
        if (dividerLine == null) {
            return
        }
        scrollChild = if (scrollTarget is ViewGroup) {
            val viewGroup = scrollTarget as ViewGroup
            val count = viewGroup.childCount
            // Falls back to the target itself when it has no visible child, including when it has
            // no children at all.
            var firstVisible: View = scrollTarget!!
            for (i in 0 until count) {
                if (viewGroup.getChildAt(i).visibility == View.VISIBLE) {
                    firstVisible = viewGroup.getChildAt(i)
                    break
                }
            }
            firstVisible
        } else {
            scrollTarget
        }
        scrollChild?.getLocationInWindow(location)
        val tablineY = location[1]
        // Fade the tab divider in as the content scrolls under the tabs
        val tabAlpha = when {
            tablineY < tabStart -> alphaRange
            tablineY > headerHeight -> 0
            else -> headerHeight - tablineY
        }
        // With the numbers above, Y 170 gives an alpha of (200-170)/40 = 0.75; at or below 160 the
        // divider is fully opaque.
        if (tablineY > tabStart) {
            dividerLine?.alpha = tabAlpha.absoluteValue.toFloat() / alphaRange
        } else {
            dividerLine?.alpha = 1f
        }

        // Shrink the divider's side margins as the content scrolls further up
        val margin = when {
            tablineY < tabThreshold -> widthRange
            tablineY > marginThreshold -> 0
            else -> marginThreshold - tablineY
        }

        // Above marginThreshold the margins are the full marginHorizontal. Below it, Y 140 gives
        // margin 20, density 0.5 and 12px per side, and Y under 120 gives 0. topMargin and
        // bottomMargin are kept as they were.
        if (tablineY > marginThreshold) {
            dividerParams?.setMargins(marginHorizontal, dividerParams?.topMargin!!, marginHorizontal, dividerParams?.bottomMargin!!)
            dividerParams?.let { dividerLine?.layoutParams = it }
        } else {
            val density = margin.absoluteValue.toFloat() / widthRange
            val horizontal = ((1 - density) * marginHorizontal).toInt()
            dividerParams?.setMargins(horizontal, dividerParams?.topMargin!!, horizontal, dividerParams?.bottomMargin!!)
            dividerParams?.let { dividerLine?.layoutParams = it }
        }
    }
}
