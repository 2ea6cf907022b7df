/*
 * Applies a firmware upgrade result to the fragment. On success it refreshes the upgrade state
 * with true and shows a completion toast. On failure it refreshes with the default, shows a
 * failure toast and logs the message.
 */
package com.coloros.gamesettings.fragment

import android.widget.Toast
import com.coloros.gamesettings.R
import log.AppLogger

class UpgradeResultRunnable(
    private val fragment: GameAccessoryFragment,
    private val success: Boolean,
    private val upgradeMessage: String
) : Runnable {
    override fun run() {
        // When the fragment is detached or has no context, no UI is touched and only a log line is
        // written.
        if (fragment.isAdded && fragment.context != null) {
            if (success) {
                fragment.updateUpgradeState(true)
                Toast.makeText(
                    fragment.context,
                    R.string.gs_accessories_toast_install_complete,
                    Toast.LENGTH_LONG
                ).show()
            } else {
                fragment.updateUpgradeState()
                Toast.makeText(
                    fragment.context,
                    R.string.gs_accessories_toast_install_fail,
                    Toast.LENGTH_LONG
                ).show()
                AppLogger.error(
                    "AccessoryOnlineFragment",
                    "Upgrade completed: failed, message=$upgradeMessage"
                )
            }
        } else {
            AppLogger.info(
                "AccessoryOnlineFragment",
                "Upgrade callback: fragment not added or context null, skip UI update"
            )
        }
    }
}
