/*
 * Gives id 3004 a standard screen light icon and an AI variant.
 */
package gamesettings.config

import com.coloros.gamesettings.R

object ScreenLightConfig {
    val screenLightIcons = mapOf(
        3004 to R.drawable.screen_light
    )

    val screenLightAiIcons = mapOf(
        3004 to R.drawable.screen_light_ai
    )
}
