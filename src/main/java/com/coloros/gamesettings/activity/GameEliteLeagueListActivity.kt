/*
 * Shows the list of elite league entries. It merges the ids from the remote page config with the
 * built-in default ids, makes each matching view visible and clickable, and wires it to open
 * GameEliteLeagueActivity. Each view's click passes that id's content range as an extra and
 * reports the click. The page closes straight away when neither source yields an id.
 */
package com.coloros.gamesettings.activity

import android.os.Bundle
import android.view.View
import com.coloros.gamesettings.R
import com.coloros.gamesettings.base.FooterBaseActivity
import com.coloros.gamesettings.manager.GameSettingsConfigManager
import com.coui.appcompat.pressfeedback.COUIPressFeedbackHelper
import gamesettings.config.EliteLeagueConfig
import log.AppLogger
import prefs.AceshotPrefs
import app.gamesettings.util.IntentUtil
import app.gamesettings.util.TouchFeedbackListener

class GameEliteLeagueListActivity : FooterBaseActivity() {
    override fun getPageTitle(): String = getString(R.string.gs_main_peace_elite_league)

    val defaultIds = EliteLeagueConfig.eliteLeagueIds

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_elite_league_list_content)

        val configIds = GameSettingsConfigManager.getGameSettingsConfig().pageConfigs["elite_league"]
            .orEmpty().toSet()
        // Set union removes duplicates, so an id found in both sources gets its view wired once.
        // For example, config {a} plus defaults {a, b} gives {a, b}.
        val ids = (configIds + defaultIds.toSet())
        // With no ids at all, no view would be shown, so the activity logs the config ids and
        // finishes.
        if (ids.isEmpty()) {
            AppLogger.warn("GameEliteLeagueListActivity", "config ids: $configIds")
            finish()
            return
        }

        // An id is skipped when it has no entry in eliteLeagueItemViews or when the layout has no
        // view with that id.
        ids.forEach { id ->
            EliteLeagueConfig.eliteLeagueItemViews[id]?.let { viewId ->
                findViewById<View>(viewId)?.apply {
                    setVisibility(View.VISIBLE)
                    // The index range is looked up when the view is clicked, not when it is set
                    // up. An id with no entry in eliteLeagueIndexes makes the click do nothing: no
                    // activity starts and nothing is reported.
                    val onClick = {
                        EliteLeagueConfig.eliteLeagueIndexes[id]
                            ?.let { range ->
                                val intent = IntentUtil.buildComponentIntent(
                                    GameEliteLeagueActivity::class.java.name
                                ).apply {
                                    putExtra("elite_league_content_range", range)
                                }
                                IntentUtil.startActivitySafely(this@GameEliteLeagueListActivity, intent, null)
                                AceshotPrefs.reportPageClick(id)
                            }
                    }

                    setClickable(true)
                    setFocusable(true)
                    // The press feedback helper drives the touch listener's pressed-state
                    // animation, while the separate click listener does the navigation.
                    val pressFeedbackHelper = COUIPressFeedbackHelper(this, 0)
                    setOnTouchListener(TouchFeedbackListener(0, pressFeedbackHelper))
                    setOnClickListener { onClick() }
                }
            }
        }
    }
}
