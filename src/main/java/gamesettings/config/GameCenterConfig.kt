/*
 * Keys tips for three game center ids to a title, content text, image and animation path. Only
 * 4002002 has a second animation.
 */
package gamesettings.config

import com.coloros.gamesettings.R

object GameCenterConfig {
    val gameCenterTitles = mapOf(
        4002000 to R.string.tips_gamecenter_delta_title,
        4002001 to R.string.tips_gamecenter_naruto_title,
        4002002 to R.string.tips_gamecenter_lol_title
    )

    val gameCenterContents = mapOf(
        4002000 to R.string.tips_gamecenter_delta_content,
        4002001 to R.string.tips_gamecenter_naruto_content,
        4002002 to R.string.tips_gamecenter_lol_content
    )

    val gameCenterPagPaths = mapOf(
        4002000 to "game_detail/vv_gamecenter_delta.pag",
        4002001 to "",
        4002002 to "game_detail/vv_gamecenter_lol1.pag"
    )

    /**
     * Has only 4002002, so a get for the other two ids returns null.
     */
    val gameCenterExtraPagPaths = mapOf(
        4002002 to "game_detail/vv_gamecenter_lol2.pag"
    )

    val gameCenterImages = mapOf(
        4002000 to R.drawable.vv_gamecenter_delta,
        4002001 to R.drawable.vv_gamecenter_naruto,
        4002002 to R.drawable.vv_gamecenter_lol1
    )
}
