/*
 * Maps an intent action to the intent and optional launch flags that MiddlePageActivity should
 * start. Lookups are tried in a fixed order: deep link factories, external actions, fixed
 * component targets, then the action sets from ActionSets. Those sets send the action on to a
 * settings, detail, tab or elite league activity. An unknown or null action gives a JumpResult
 * with no intent.
 */
package com.coloros.gamesettings.activity

import android.content.Intent
import com.coloros.gamesettings.base.TabViewPagerActivity
import gamesettings.config.ActionSets
import log.AppLogger
import app.gamesettings.util.IntentUtil

object MiddlePageJumpResolver {
    /**
     * Used only by the game assistant deep link, so it starts in a new task with any existing copy
     * brought to the top.
     */
    val launchFlags = listOf(
        Intent.FLAG_ACTIVITY_NEW_TASK,
        Intent.FLAG_ACTIVITY_CLEAR_TOP
    )

    /**
     * Each factory runs per lookup, so every call builds a new browse intent.
     */
    private val uriFactories: Map<String, () -> Pair<Intent, List<Int>>> = mapOf(
        "com.coloros.gamesettings.action.GAME_ASSISTANT" to {
            IntentUtil.buildBrowseIntent(
                "games://assistant/dkt/space/m",
                "com.oplus.games"
            ) to launchFlags
        },
    )

    /**
     * Sends the action to the system Settings package under a different action string.
     */
    private val actionIntents: Map<String, Intent> = mapOf(
        "com.coloros.gamesettings.action.GAME_ARCHITECTURE" to Intent("oplus.intent.action.settings.GAME_ARCHITECTURE").apply {
            setPackage("com.android.settings")
        },
    )

    /**
     * These intents are built once and shared, which is why the caller copies them before adding
     * extras.
     */
    private val fallbackIntents: Map<String, Intent> = mapOf(
        "com.coloros.gamesettings.action.GAME_NETWORK" to IntentUtil.buildComponentIntent(
            "com.android.simsettings.activity.AiLinkBoostActivity",
            "com.android.phone"
        ),
        "com.coloros.gamesettings.action.FOUR_VIB" to IntentUtil.buildComponentIntent(
            FourVibActivity::class.java.name
        ),
        "com.coloros.gamesettings.action.SCREEN_LIGHT" to IntentUtil.buildComponentIntent(
            ScreenLightActivity::class.java.name
        ),
        "com.coloros.gamesettings.action.GAME_SERVICE" to IntentUtil.buildComponentIntent(
            GameCapabilityActivity::class.java.name
        ),
        "com.coloros.gamesettings.action.ELITE_LEAGUE_LIST" to IntentUtil.buildComponentIntent(
            GameEliteLeagueListActivity::class.java.name
        ),
        "com.coloros.gamesettings.action.GAME_ACCESSORY" to IntentUtil.buildComponentIntent(
            GameAccessoryActivity::class.java.name
        ),
        "com.coloros.gamesettings.action.ACCESSORY_TUTORIAL" to IntentUtil.buildComponentIntent(
            GameAccessoryTutorialActivity::class.java.name
        )
    )

    fun resolveByAction(action: String?): JumpResult {
        // The first match wins, so an action listed in several maps or sets resolves to the
        // earliest one.
        uriFactories[action]?.invoke()?.let { (intent, flags) -> return JumpResult(intent, flags) }

        actionIntents[action]?.let { return JumpResult(it, null) }

        fallbackIntents[action]?.let { return JumpResult(it, null) }

        // Keeps the original action on the intent, so GameSettingActivity can tell which entry
        // point was used.
        if (action != null && action in ActionSets.gameSettingActions) {
            return JumpResult(
                IntentUtil.buildComponentIntent(GameSettingActivity::class.java.name).apply {
                    this.action = action
                },
                null
            )
        }

        if (action != null && action in ActionSets.expFieldActions) {
            return JumpResult(
                IntentUtil.buildComponentIntent(GameDetailActivity::class.java.name).apply {
                    this.action = action
                },
                null
            )
        }

        // Here the action goes through buildComponentIntent's parameter rather than being set
        // afterwards.
        if (action != null && action in ActionSets.featureActions) {
            return JumpResult(
                IntentUtil.buildComponentIntent(
                    TabViewPagerActivity::class.java.name,
                    action = action
                ),
                null
            )
        }

        if (action != null && action in ActionSets.eliteLeagueActions) {
            return JumpResult(
                IntentUtil.buildComponentIntent(GameEliteLeagueActivity::class.java.name).apply {
                    this.action = action
                },
                null
            )
        }

        AppLogger.debug("MiddlePageActivity", "start activity action :$action")
        // A null intent tells the caller nothing matched. MiddlePageActivity then checks for the
        // HELP action itself.
        return JumpResult(null, null)
    }
}
