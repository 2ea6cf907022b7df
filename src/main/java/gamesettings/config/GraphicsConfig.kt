/*
 * Keys graphics quality resources by two ids: 3001000 for resolution and 3001001 for HDR. Icons
 * come in original and super sets, each with an AI variant. Labels, names, descriptions,
 * instructions and tags come from the other maps, all keyed by the same two ids.
 */
package gamesettings.config

import com.coloros.gamesettings.R

object GraphicsConfig {
    val graphicsIds = listOf(3001000, 3001001)

    val graphicsOriginalIcons = mapOf(
        3001000 to R.drawable.graphics_quality_original_resolution,
        3001001 to R.drawable.graphics_quality_original
    )

    /**
     * Differs from graphicsOriginalIcons only for 3001000; 3001001 keeps the same drawable.
     */
    val graphicsOriginalAiIcons = mapOf(
        3001000 to R.drawable.graphics_quality_original_resolution_ai,
        3001001 to R.drawable.graphics_quality_original
    )

    val graphicsSuperIcons = mapOf(
        3001000 to R.drawable.graphics_quality_super_resolution,
        3001001 to R.drawable.graphics_quality_hdr
    )

    /**
     * As with the original set, only 3001000 gets a distinct AI drawable.
     */
    val graphicsSuperAiIcons = mapOf(
        3001000 to R.drawable.graphics_quality_super_resolution_ai,
        3001001 to R.drawable.graphics_quality_hdr
    )

    val graphicsOriginalLabels = mapOf(
        3001000 to R.string.gs_graphics_quality_original_resolution,
        3001001 to R.string.gs_graphics_quality_original
    )

    val graphicsSuperLabels = mapOf(
        3001000 to R.string.gs_graphics_quality_super_resolution,
        3001001 to R.string.gs_graphics_quality_super_hdr
    )

    /**
     * Holds the same strings as graphicsSuperLabels for both ids.
     */
    val graphicsSuperNames = mapOf(
        3001000 to R.string.gs_graphics_quality_super_resolution,
        3001001 to R.string.gs_graphics_quality_super_hdr
    )

    val graphicsSuperDescriptions = mapOf(
        3001000 to R.string.gs_graphics_quality_super_resolution_desc,
        3001001 to R.string.gs_graphics_quality_super_hdr_desc
    )

    /**
     * Both ids share one instruction string.
     */
    val graphicsSuperInstructions = mapOf(
        3001000 to R.string.gs_graphics_quality_super_instruction,
        3001001 to R.string.gs_graphics_quality_super_instruction
    )

    val graphicsGameTags = mapOf(
        3001000 to "game_osr",
        3001001 to "game_hdr"
    )
}
