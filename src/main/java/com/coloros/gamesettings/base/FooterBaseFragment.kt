/*
 * Base fragment that inflates a shared frame, calls setupContent, places a game list layout inside
 * the content container and sizes the footer spacer to clear the navigation bar. setupContent runs
 * before the content view is inflated and before onCreateView returns, so it cannot reach the
 * list's views.
 */
package com.coloros.gamesettings.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.gamesettings.util.DesignPxConverter
import com.coloros.gamesettings.R

abstract class FooterBaseFragment : Fragment() {
    var footerView: View? = null
    var dividerView: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_base, container, false).apply {
            footerView = findViewById(R.id.view_footer)
            dividerView = findViewById(R.id.divider_tab_line)
        }
        val layoutContentContainer = rootView.findViewById<FrameLayout?>(R.id.layout_content_container)
        setupContent()
        val contentView = inflater.inflate(R.layout.fragment_game_list, layoutContentContainer, false)
        layoutContentContainer?.apply {
            addView(contentView)
        }
        footerView?.apply {
            // The height is the navigation bar height plus the minimum footer margin, for example
            // 96 + 24 = 120 px.
            val height = this@FooterBaseFragment.context?.let {
                DesignPxConverter.getNavigationBarHeight(it) +
                        it.resources.getDimensionPixelSize(R.dimen.footer_min_margin_bottom)
            } ?: 0
            layoutParams = (layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                this.height = height
            }
        }
        return rootView
    }

    abstract fun setupContent()
}
