/*
 * Keys control feature resources by numeric id. Every id has a label and description. Animation
 * paths exist only for the first two ids, while the gyroscope id 2002002 gets its instruction,
 * icon and tag from separate single-entry maps.
 */
package gamesettings.config

import com.coloros.gamesettings.R

object ControlConfig {
    val controlIds = listOf(
        2002000, 
        2002001, 
        2002002
    )

    val controlLabels = mapOf(
        2002000 to R.string.gs_control_rapid_touch,
        2002001 to R.string.gs_control_feel_adjustment,
        2002002 to R.string.gs_control_gyroscope_adjustment
    )

    /**
     * No entry for 2002002, so its path lookup returns null in both this map and the night map.
     */
    val controlPagPaths = mapOf(
        2002000 to "control/rapid_touch.pag",
        2002001 to "control/feel_adjustment.pag"
    )

    val controlNightPagPaths = mapOf(
        2002000 to "control/night/rapid_touch.pag",
        2002001 to "control/night/feel_adjustment.pag"
    )

    val controlDescriptions = mapOf(
        2002000 to R.string.gs_control_rapid_touch_desc,
        2002001 to R.string.gs_control_feel_adjustment_desc,
        2002002 to R.string.gs_control_gyroscope_adjustment_desc
    )

    val controlGyroInstructions = mapOf(
        2002002 to R.string.gs_control_gyroscope_adjustment_instruction
    )
    
    val controlGyroIcons = mapOf(
        2002002 to R.drawable.control_gyroscope_adjustment
    )
    
    val controlGyroTags = mapOf(
        2002002 to "game_gyro"
    )
}
