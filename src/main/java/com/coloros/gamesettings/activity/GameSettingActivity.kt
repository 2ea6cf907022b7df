/*
 * Hosts GameSettingFragment under a toolbar and manages the toolbar's chrome. The toolbar menu
 * tracks a settings click and opens a deep link, and it hands every other item to
 * MultiCallbackHandler. The back arrow is hidden only when the page was opened from the main page
 * and is shown embedded. This check runs again on every configuration change. The app bar
 * background starts transparent, and updateBackgroundAlpha later switches it between fully
 * transparent, with the divider hidden, and a translucent card background, with the divider shown.
 */
package com.coloros.gamesettings.activity

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import com.coloros.gamesettings.R
import com.coloros.gamesettings.base.ToolbarBaseActivity
import com.coloros.gamesettings.fragment.GameSettingFragment
import log.AppLogger
import app.pagetrack.ActivityPageIds
import app.pagetrack.GameSettingsPageTrackApi
import prefs.AceshotPrefs
import app.gamesettings.util.FoldScreenUtils
import app.gamesettings.util.IntentUtil

class GameSettingActivity : ToolbarBaseActivity() {
    companion object {
        /**
         * With an alpha of 0, the app bar starts transparent and its divider starts hidden.
         */
        private const val DEFAULT_ALPHA = 0
    }

    override fun getPageTitle(): String = ""

    /**
     * Cached mutated drawable, reused by each later updateBackgroundAlpha call instead of loading
     * a new one.
     */
    private var windowBackground: Drawable? = null
    /**
     * Found lazily on first use and then cached.
     */
    private var dividerLine: View? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar?.apply {
            clearMenu()
            inflateMenu(R.menu.menu_game_setting)
            setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    R.id.settings -> {
                        // When the features action has no entry in ActivityPageIds.IDS, the click
                        // is tracked with page id -1.
                        GameSettingsPageTrackApi
                            .onNavigationClick(
                                this@GameSettingActivity,
                                ActivityPageIds.IDS["com.coloros.gamesettings.action.FEATURES"] ?: -1,
                                app.pagetrack.PageId.BOTTOM_NAVIGATION_SETTINGS
                            )
                        IntentUtil.startActivitySafely(
                            this@GameSettingActivity,
                            IntentUtil.buildBrowseIntent("games://assistant/m/setting/gameSetting/m"),
                            null
                        )
                        // Returning true marks the menu event as handled.
                        true
                    }

                    else -> MultiCallbackHandler(0, this@GameSettingActivity).onMenuItemClick(menuItem)
                }
            }
        }

        updateBackgroundAlpha(DEFAULT_ALPHA)
        updateNavigationIcon()
        // On recreation the fragment manager restores the existing fragment, so adding another one
        // here would stack duplicates.
        if (savedInstanceState == null) {
            val fragment = GameSettingFragment()
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Folding or unfolding can change whether the activity is embedded, so the navigation icon
        // is evaluated again.
        updateNavigationIcon()
    }

    fun updateNavigationIcon() {
        toolbar?.apply {
            // With a null intent the call yields null, which the trailing ?: turns into false. An
            // exception is logged and also counts as false.
            val fromMainPage = runCatching { intent?.getBooleanExtra(":settings:oplus_from_main_page", false) }
                .onFailure { error -> AppLogger.error("FoldScreenUtils", "getBooleanExtra is failed : $error") }
                .getOrDefault(false) ?: false
            val embedded = runCatching { FoldScreenUtils.isActivityEmbedded(this@GameSettingActivity) }
                .onFailure { error -> AppLogger.error("FoldScreenUtils", "isFoldingScreenExpand is failed : $error") }
                .getOrDefault(false)

            AppLogger.debug("FoldScreenUtils", "$fromMainPage $embedded false")
            // Both conditions must be true to drop the back arrow. Any failure on either side
            // falls back to showing it.
            if (fromMainPage && embedded) {
                setNavigationIcon(null)
            } else {
                setNavigationIcon(AppCompatResources.getDrawable(this@GameSettingActivity, R.drawable.coui_back_arrow))
            }
        }
    }

    /**
     * Only an alpha of 0 takes the transparent branch. Any other value uses the card background at
     * that alpha.
     */
    fun updateBackgroundAlpha(value: Int) {
        val appBar = appBarLayout ?: return
        // The clamped value is used directly as the drawable or colour alpha.
        val alpha = AceshotPrefs.clamp(value, 255)
        if (alpha == 0) {
            appBar.setBackgroundColor(Color.TRANSPARENT)
            val divider = dividerLine ?: (findViewById<View>(R.id.divider_line).also { dividerLine = it })
            divider?.visibility = View.INVISIBLE
        } else {
            // mutate() gives this activity its own drawable state, so setting its alpha does not
            // change other users of the same resource.
            val background = windowBackground ?: AppCompatResources.getDrawable(this, R.drawable.coui_window_bg_with_card)
                ?.mutate()
                .also { windowBackground = it }

            if (background != null) {
                background.alpha = alpha
                appBar.background = background
            } else {
                // If the drawable cannot be loaded, the app bar falls back to white at the same
                // alpha.
                appBar.setBackgroundColor(Color.argb(alpha, 255, 255, 255))
            }

            val divider = dividerLine ?: (findViewById<View>(R.id.divider_line).also { dividerLine = it })
            divider?.visibility = View.VISIBLE
        }
    }
}
