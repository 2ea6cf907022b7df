/*
 * Opens a shop destination when invoked, using the configured address entry if it has a non-empty
 * address and otherwise launching a browse intent at a fixed URL.
 */
package com.coloros.gamesettings.fragment

import android.content.Intent
import com.coloros.gamesettings.manager.GameSettingsConfigManager
import app.gamesettings.util.IntentUtil
import app.gamesettings.util.NavigationUtil

internal class ClickableDescriptionAction(
    private val fragment: GameAccessoryFragment,
) : () -> Unit {
    override fun invoke() {
        val ctx = fragment.context
        val shopConfig = GameSettingsConfigManager.getGameAddressConfig("oppo_shop")
        if (shopConfig != null && shopConfig.address.isNotEmpty()) {
            NavigationUtil.openAddress(
                ctx,
                shopConfig,
            )
        } else {
            val intent = IntentUtil.buildBrowseIntent("https://www.shop.example", null)
            // FLAG_ACTIVITY_NEW_TASK lets the start work even when the context passed is not an
            // Activity context.
            IntentUtil.startActivitySafely(
                ctx,
                intent,
                listOf(Intent.FLAG_ACTIVITY_NEW_TASK),
            )
        }
    }
}
