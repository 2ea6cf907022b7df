package com.coloros.gamesettings.fragment

import android.content.Intent
import com.coloros.gamesettings.manager.GameSettingsConfigManager
import helper.ResultUtil
import app.gamesettings.util.IntentUtil
import app.gamesettings.util.NavigationUtil

/**
 * Opens the shop page from the "oppo_shop" config. A missing config or an empty url falls back to
 * a fixed address.
 */
internal class ClickableDescriptionAction(
    private val fragment: GameAccessoryFragment,
) : () -> Unit {
    override fun invoke() {
        // This is null once the fragment is detached; it is passed on unchanged.
        val ctx = fragment.context
        val shopConfig = GameSettingsConfigManager.getGameAddressConfig("oppo_shop")
        if (shopConfig != null && shopConfig.url.isNotEmpty()) {
            NavigationUtil.openAddress(
                ctx,
                shopConfig,
            )
        } else {
            val intent = IntentUtil.buildBrowseIntent("https://www.shop.example", null)
            IntentUtil.startActivitySafely(
                ctx,
                intent,
                ResultUtil.flagsOf(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }
}
