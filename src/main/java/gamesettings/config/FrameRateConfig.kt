/*
 * Keys frame rate resources by feature id, with some maps keyed by refresh rate instead. Two ids
 * are listed, and each has a label, an instruction, a default and a max PAG animation and a tag.
 * Titles and descriptions mix id 2001000 with the rates 144, 165 and 185.
 */
package gamesettings.config

import com.coloros.gamesettings.R

object FrameRateConfig {
    val frameRateIds = listOf(2001000, 2001001)

    /**
     * A get with 2001001 returns null here, while a rate such as 165 returns
     * gs_frame_rate_165_high.
     */
    val frameRateTitles = mapOf(
        2001000 to R.string.gs_frame_rate_super,
        144 to R.string.gs_frame_rate_144_high,
        165 to R.string.gs_frame_rate_165_high,
        185 to R.string.gs_frame_rate_185_high
    )

    val frameRateLabels = mapOf(
        2001000 to R.string.gs_frame_rate_original,
        2001001 to R.string.gs_frame_rate_120_hz
    )

    val frameRateDescriptions = mapOf(
        2001000 to R.string.gs_frame_rate_super_desc,
        144 to R.string.gs_frame_rate_144_desc,
        165 to R.string.gs_frame_rate_165_desc,
        185 to R.string.gs_frame_rate_185_desc
    )

    /**
     * Same keys as frameRateTitles, but the rate entries point to the hhz strings.
     */
    val frameRateHhzTitles = mapOf(
        2001000 to R.string.gs_frame_rate_super,
        144 to R.string.gs_frame_rate_144_hhz,
        165 to R.string.gs_frame_rate_165_hhz,
        185 to R.string.gs_frame_rate_185_hhz
    )

    val frameRateViewMore = mapOf(
        2001001 to R.string.gs_frame_rate_view_more
    )

    val frameRateInstructions = mapOf(
        2001000 to R.string.gs_frame_rate_super_instruction,
        2001001 to R.string.gs_frame_rate_more_hint
    )

    /**
     * Paired with frameRatePagsMax by id, so each id has a default and a max animation.
     */
    val frameRatePagsDefault = mapOf(
        2001000 to "frame_rate/original.pag",
        2001001 to "frame_rate/120_hz.pag"
    )

    val frameRatePagsMax = mapOf(
        2001000 to "frame_rate/super.pag",
        2001001 to "frame_rate/max_hz.pag"
    )
    
    val frameRateGameTags = mapOf(
        2001000 to "game_ofrc",
        2001001 to "game_max"
    )
}
