/*
 * Keys audio feature resources by numeric id: audioIds lists the three ids, and each map gives an
 * id's title, description, instruction, icon or stat tag.
 */
package gamesettings.config

import com.coloros.gamesettings.R

object AudioConfig {
    val audioIds = listOf(3002000, 3002001, 3002002)

    val audioTitles = mapOf(
        3002000 to R.string.gs_audio_enhancement,
        3002001 to R.string.gs_audio_equalizer,
        3002002 to R.string.gs_audio_holographic
    )

    val audioDescriptions = mapOf(
        3002000 to R.string.gs_audio_enhancement_desc,
        3002001 to R.string.gs_audio_equalizer_desc,
        3002002 to R.string.gs_audio_holographic_desc
    )

    val audioInstructions = mapOf(
        3002000 to R.string.gs_audio_enhancement_instruction,
        3002001 to R.string.gs_audio_equalizer_instruction,
        3002002 to R.string.gs_audio_holographic_instruction
    )

    /**
     * Has no entry for 3002000, so a get with that id returns null.
     */
    val audioIcons = mapOf(
        3002001 to R.drawable.audio_equalizer,
        3002002 to R.drawable.audio_holographic
    )

    val audioGameTags = mapOf(
        3002000 to "game_ae",
        3002001 to "game_eq",
        3002002 to "game_ha"
    )
}
