/*
 * Paints the status bar, app bar and content area with one background color and the navigation bar
 * with the theme background color. It then picks dark or light status-bar icons from night mode
 * before setting its content layout.
 */
package com.coloros.gamesettings.activity

import android.os.Bundle
import android.view.View
import android.view.WindowManager

import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.coloros.gamesettings.R
import com.coloros.gamesettings.base.FooterBaseActivity
import com.coui.appcompat.contextutil.COUIContextUtil
import com.coui.appcompat.darkmode.COUIDarkModeUtil

class GameCapabilityActivity : FooterBaseActivity() {

    override fun getPageTitle(): String = getString(R.string.gs_main_coloros_game_capability)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bgColor = ContextCompat.getColor(this, R.color.capability_bg)
        val navColor = COUIContextUtil.getAttrColor(this, R.attr.couiColorBackground)
        window.apply {
            statusBarColor = bgColor
            navigationBarColor = navColor
            // Needed for the window to draw the status and navigation bar colors set above.
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        }
        // In light mode the status bar gets dark icons, set both through the insets controller and
        // through the legacy light-status-bar flag.
        if (!COUIDarkModeUtil.isNightMode(this)) {
            window.decorView.let { decorView ->
                val controller = WindowInsetsControllerCompat(window, decorView)
                controller.isAppearanceLightStatusBars = true
                decorView.systemUiVisibility = decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            window.decorView.let { decorView ->
                val controller = WindowInsetsControllerCompat(window, decorView)
                controller.isAppearanceLightStatusBars = false
                // Infix or and and run left to right, so this is (flags or STABLE or FULLSCREEN)
                // and not LIGHT_STATUS_BAR: the layout flags are added and the light-icon flag is
                // cleared.
                decorView.systemUiVisibility = decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN and
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
        // Uses the same color as the status bar so the top area reads as one surface; appBarLayout
        // may be null, hence the safe call.
        appBarLayout?.setBackgroundColor(bgColor)
        window.decorView.findViewById<View>(android.R.id.content)?.setBackgroundColor(bgColor)
        // The backgrounds are set before the layout is placed into the content area.
        setContentLayout(R.layout.activity_game_capability_layout)
    }
}
