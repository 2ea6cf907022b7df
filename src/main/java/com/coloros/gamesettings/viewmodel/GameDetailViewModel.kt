package com.coloros.gamesettings.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.model.GameDetailData
import com.coloros.gamesettings.R
import gamesettings.config.GameCenterConfig

/**
 * 游戏详情页的 ViewModel：持有当前选中的 Page 下标并解析对应内容。
 */
class GameDetailViewModel : ViewModel() {

    /** 当前选中的 Page 下标 */
    val selectedPageIndex = MutableLiveData<Int>()

    /** 在各配置表共同拥有的 id 中，优先取传入 id，其次默认 id、标题表顺序，最后取第一个。 */
    private fun resolveGameDetailId(gameId: Int): Int {
        // Only ids present in all four maps are usable, so every getValue in gameDetailData finds
        // its key.
        val availableIds = GameCenterConfig.gameCenterTitles.keys
            .intersect(GameCenterConfig.gameCenterContents.keys)
            .intersect(GameCenterConfig.gameCenterPagPaths.keys)
            .intersect(GameCenterConfig.gameCenterImages.keys)
        // Throws IllegalStateException when the maps share no id.
        check(availableIds.isNotEmpty()) {
            "GameDetail: no id in TITLE_RES, CONTENT_RES, PAG_FILE_FIRST and POSTER_RES_ID at once"
        }
        // Order: gameId, then 4002000, then the first shared id in title-map order. For
        // example, if gameId 7 is absent and 4002000 is present, the result is 4002000.
        return listOf(gameId, 4002000).firstOrNull { it in availableIds }
            ?: GameCenterConfig.gameCenterTitles.keys.firstOrNull { it in availableIds }
            ?: availableIds.first()
    }

    /** 返回对应的详情数据（标题、内容、图片、PAG 路径）。*/
    fun gameDetailData(gameId: Int): GameDetailData {
        val detailId = resolveGameDetailId(gameId)
        return GameDetailData(
            titleRes = GameCenterConfig.gameCenterTitles.getValue(detailId),
            contentRes = GameCenterConfig.gameCenterContents.getValue(detailId),
            imageResId = GameCenterConfig.gameCenterImages.getValue(detailId),
            pagPath = GameCenterConfig.gameCenterPagPaths.getValue(detailId),
            extraPagPath = GameCenterConfig.gameCenterExtraPagPaths[detailId]
                ?.takeUnless(String::isEmpty)
        )
    }

    /** 触摸提示文案资源 id。*/
    fun promptTouchMessageResId(gameId: Int, allowInteraction: Boolean): Int {
        return when {
            // The lol prompt applies only to game 4002002 while no interaction is allowed.
            !allowInteraction && gameId == 4002002 -> R.string.tips_game_center_touch_lol
            else -> R.string.tips_game_center_touch_please
        }
    }
}
