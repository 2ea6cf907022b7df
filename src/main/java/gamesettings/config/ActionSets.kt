/*
 * Groups intent action strings into four sets by feature area, for membership checks on an
 * incoming action. Because they are sets, a string listed twice would be stored once, and lookup
 * ignores order.
 */
package gamesettings.config

object ActionSets {
    val expFieldActions = setOf(
        "com.coloros.gamesettings.action.EXP_FIELD_LOL", 
        "com.coloros.gamesettings.action.EXP_FIELD_DELTA",
        "com.coloros.gamesettings.action.EXP_FIELD_NARUTO"
    )

    /**
     * Ten actions spanning frame rate, graphics, control and audio features.
     */
    val featureActions = setOf(
        "com.coloros.gamesettings.action.FRAME_RATE_SUPER", 
        "com.coloros.gamesettings.action.FRAME_RATE_165", 
        "com.coloros.gamesettings.action.GRAPHICS_SUPER_RESOLUTION", 
        "com.coloros.gamesettings.action.GRAPHICS_SUPER_HDR", 
        "com.coloros.gamesettings.action.CONTROL_RAPID_TOUCH", 
        "com.coloros.gamesettings.action.CONTROL_FEEL_ADJUSTMENT",
        "com.coloros.gamesettings.action.CONTROL_GYROSCOPE",
        "com.coloros.gamesettings.action.AUDIO_ENHANCEMENT", 
        "com.coloros.gamesettings.action.AUDIO_EQUALIZER", 
        "com.coloros.gamesettings.action.AUDIO_HOLOGRAPHIC"
    )

    /**
     * Holds one gamesettings action and one action under an oplus prefix, so a check against this
     * set accepts either entry point.
     */
    val gameSettingActions = setOf(
        "com.coloros.gamesettings.action.GAME_SETTING", 
        "oplus.intent.action.APPLICATION_INFO_SETTINGS_ENTRANCE"
    )

    val eliteLeagueActions = setOf(
        "com.coloros.gamesettings.action.ELITE_LEAGUE_PEL",
        "com.coloros.gamesettings.action.ELITE_LEAGUE_VALORANT",
        "com.coloros.gamesettings.action.ELITE_LEAGUE_ONEPLUS_CUP"
    )
}
