package app.pagetrack

import android.app.Activity
import com.coloros.gamesettings.activity.MiddlePageActivity
import gamesettings.config.PageIds

/**
 * Statistics page ids: the id of each router action's page, and of each tracked activity.
 */
object ActivityPageIds {
    private const val ACTION = "com.coloros.gamesettings.action."

    /** Router action (and the main page's FEATURES action) -> page id. */
    val IDS: Map<String, Int> = mapOf(
        "${ACTION}FEATURES" to PageIds.pageIds.getValue("home"),
        "${ACTION}GAME_SETTING" to PageIds.pageIds.getValue("home"),
        "oplus.intent.action.APPLICATION_INFO_SETTINGS_ENTRANCE" to PageIds.pageIds.getValue("home"),
        "${ACTION}GAME_SERVICE" to 1001,
        "${ACTION}GAME_ASSISTANT" to 1002,
        "${ACTION}GAME_ARCHITECTURE" to 1003,
        "${ACTION}ELITE_LEAGUE_LIST" to 1004,
        "${ACTION}ELITE_LEAGUE_PEL" to 1004000,
        "${ACTION}ELITE_LEAGUE_VALORANT" to 1004001,
        "${ACTION}ELITE_LEAGUE_ONEPLUS_CUP" to 1004002,
        "${ACTION}FRAME_RATE_SUPER" to 2001,
        "${ACTION}FRAME_RATE_165" to 2001,
        "${ACTION}CONTROL_RAPID_TOUCH" to 2002,
        "${ACTION}CONTROL_FEEL_ADJUSTMENT" to 2002,
        "${ACTION}CONTROL_GYROSCOPE" to 2002,
        "${ACTION}GAME_NETWORK" to 2003,
        "${ACTION}GRAPHICS_SUPER_RESOLUTION" to 3001,
        "${ACTION}GRAPHICS_SUPER_HDR" to 3001,
        "${ACTION}AUDIO_ENHANCEMENT" to 3002,
        "${ACTION}AUDIO_EQUALIZER" to 3002,
        "${ACTION}AUDIO_HOLOGRAPHIC" to 3002,
        "${ACTION}FOUR_VIB" to 3003,
        "${ACTION}SCREEN_LIGHT" to 3004,
        "${ACTION}GAME_ACCESSORY" to 4001,
        "${ACTION}ACCESSORY_TUTORIAL" to PageIds.pageIds.getValue("accessory_tutorial"),
        "${ACTION}EXP_FIELD_DELTA" to 4002,
        "${ACTION}EXP_FIELD_LOL" to 4002,
        "${ACTION}EXP_FIELD_NARUTO" to 4002,
        "${ACTION}HELP" to 4003,
    )

    /** Ids of the main page's entries, whose clicks the navigation reports itself. */
    val pageIds: Collection<Int> = setOf(1001, 1002, 1003, 1004, 2001, 2002, 2003, 3001, 3002, 3003, 3004, 4001, 4002, 4003)

    /** Tracked activity class name -> page id. */
    private val activityIds: Map<String, Int> = mapOf(
        "com.coloros.gamesettings.activity.GameSettingActivity" to PageIds.pageIds.getValue("home"),
        "com.coloros.gamesettings.activity.SettingsPageActivity" to PageIds.pageIds.getValue("more_page"),
        "com.coloros.gamesettings.activity.GameCapabilityActivity" to 1001,
        "com.coloros.gamesettings.activity.GameEliteLeagueListActivity" to 1004,
        "com.coloros.gamesettings.activity.FourVibActivity" to 3003,
        "com.coloros.gamesettings.activity.ScreenLightActivity" to 3004,
        "com.coloros.gamesettings.activity.GameAccessoryActivity" to 4001,
        "com.coloros.gamesettings.activity.GameAccessoryTutorialActivity" to PageIds.pageIds.getValue("accessory_tutorial"),
        "com.coloros.gamesettings.activity.GameDetailActivity" to 4002,
    )

    /**
     * The activity's page id by its class, or else by its intent's action (the router's action names
     * the page it opens, not the router), or null when its page is not tracked.
     */
    fun getPageId(activity: Activity): Int? = activityIds[activity.javaClass.name]
        ?: activity.intent?.action?.takeIf { activity !is MiddlePageActivity }?.let { IDS[it] }
}
