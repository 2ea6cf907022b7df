/*
 * Fills two ContentDisplayLayout cards with day and night animation assets and ties their
 * animations to the activity lifecycle. onCreate binds each layout id to the assets at the same
 * index. onResume and onPause resume and pause every card, and onDestroy cleans the cards up and
 * drops the list.
 */
package com.coloros.gamesettings.activity

import android.os.Bundle

import com.coloros.gamesettings.R
import com.coloros.gamesettings.base.FooterBaseActivity
import com.coloros.gamesettings.widget.ContentDisplayInfo
import com.coloros.gamesettings.widget.ContentDisplayLayout

import app.gamesettings.util.IntentUtil
import gamesettings.config.AccessoryTutorialPaths

/**
 * 游戏配件使用说明页：按压实现、游戏云台。
 */
class GameAccessoryTutorialActivity : FooterBaseActivity() {

    override fun getPageTitle(): String = getString(R.string.gs_accessories_tutorial)

    /**
     * Order matters: the card at index i takes accessoryPagPaths[i] and nightAccessoryPagPaths[i],
     * so both path lists need at least as many entries as this list.
     */
    private val layoutIds = listOf(
        R.id.layout_press_lift,
        R.id.layout_game_camera,
    )
    private var cardLayouts: List<ContentDisplayLayout> = emptyList()
    /**
     * Lazy so resources are read only after the activity is attached.
     */
    private val cardHeight by lazy { resources.getDimensionPixelSize(R.dimen.accessory_tutorial_center_card_height) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this check is true the activity closes before any layout is set, and cardLayouts
        // stays empty, so the later lifecycle callbacks have nothing to do.
        if (IntentUtil.isSupportConfidentiality()) {
            finish()
            return
        }
        setContentLayout(R.layout.game_accessory_tutorial_cards_layout)
        cardLayouts = layoutIds.mapIndexed { index, layoutId ->
            val layout = findViewById<ContentDisplayLayout>(layoutId)!!
            layout.setDisplayInfos(
                ContentDisplayInfo(
                    centerPagFileName = AccessoryTutorialPaths.accessoryPagPaths[index],
                    centerPagFileNameNight = AccessoryTutorialPaths.nightAccessoryPagPaths[index],
                    centerCardHeightPx = cardHeight,
                ),
            )
            layout
        }
    }

    override fun onResume() {
        super.onResume()
        cardLayouts.forEach { it?.resumeAnimations() }
    }

    override fun onPause() {
        super.onPause()
        cardLayouts.forEach { it?.pauseAnimations() }
    }

    override fun onDestroy() {
        cardLayouts.forEach { it?.cleanupAnimations() }
        // Emptied so no reference to the cleaned-up layouts remains after destruction.
        cardLayouts = emptyList()
        super.onDestroy()
    }
}
