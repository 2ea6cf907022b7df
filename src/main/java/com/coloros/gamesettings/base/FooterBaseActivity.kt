/*
 * Base activity that builds a shared layout of an app bar with a toolbar, a scroll container and a
 * footer spacer. Subclasses supply the title and call setContentLayout to add their own layout.
 * onCreate must run before setContentLayout, because the footer view is looked up in onCreate.
 * Once the app bar has been laid out, ToolbarPaddingListener pushes the views listed in
 * paddedViewIds down by the bar's height.
 */
package com.coloros.gamesettings.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import app.gamesettings.util.DesignPxConverter
import com.coloros.gamesettings.R
import com.coui.appcompat.baseview.base.COUIBaseActivity
import com.coui.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout

abstract class FooterBaseActivity : COUIBaseActivity() {
    
    var footerView: View? = null
    var appBarLayout: AppBarLayout? = null

    abstract fun getPageTitle(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_coui_base)
        footerView = findViewById(R.id.view_footer)
        appBarLayout = findViewById(R.id.appbar_layout)
        findViewById<COUIToolbar?>(R.id.toolbar)?.apply {
            setNavigationIcon(R.drawable.coui_back_arrow)
            setNavigationContentDescription(R.string.abc_action_bar_home_description)
            setNavigationOnClickListener { finish() }
            // getPageTitle is called inside super.onCreate, so a subclass's title must not depend
            // on state that its own onCreate sets later.
            setTitle(getPageTitle())
        }
        appBarLayout?.apply {
            // Index 0 puts the status bar view above the toolbar inside the app bar.
            addView(getStatusBarView(), 0, getStatusBarView().getLayoutParams())
            viewTreeObserver?.addOnGlobalLayoutListener(
                ToolbarPaddingListener(this, this@FooterBaseActivity)
            )
        }
    }

    final override fun getOrientation(index: Int): Int {
        return 2
    }

    fun setContentLayout(@LayoutRes layoutId: Int) {
        findViewById<FrameLayout?>(R.id.fragment_scroll_container)?.apply {
            val view = LayoutInflater.from(this@FooterBaseActivity).inflate(layoutId, this, false)
            addView(view)
        }
        // Footer height is the navigation bar height plus the minimum bottom margin, for example
        // 96 + 24 = 120 px.
        val footerHeight = DesignPxConverter.getNavigationBarHeight(this) +
                resources.getDimensionPixelSize(R.dimen.footer_min_margin_bottom)
        footerView?.apply {
            // The cast is unchecked, so the footer's layout params must be MarginLayoutParams or
            // this throws.
            layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                height = footerHeight
            }
        }
    }

    companion object {
        @JvmField
        @IdRes
        val paddedViewIds = intArrayOf(R.id.fragment_container, R.id.scroll_view, R.id.viewpager)
    }
}
