/*
 * Runs when the user confirms a firmware upgrade: it shows the installing text on the version row
 * and disables it, resets the notifier progress to 0, and starts the update. It then sets the flag
 * that makes AccessoryStateObserver skip the next connection-state change.
 */
package com.coloros.gamesettings.fragment

import android.content.Context
import android.content.DialogInterface
import com.coloros.gamesettings.R
import log.AppLogger
import app.gamesettings.util.FwUpgradeNotifier

class UpgradeConfirmListener(private val fragment: GameAccessoryFragment, private val context: Context) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        AppLogger.info("AccessoryOnlineFragment", "User confirmed upgrade")
        fragment.versionPreference?.let {
            it.setAssignment(fragment.getString(R.string.gs_accessories_installing))
            it.isSelectable = false
        }
        FwUpgradeNotifier.updateUpgradeProgress(context, 0)
        fragment.viewModel.startUpdate()
        fragment.viewModel.setSkipNextLifecycleRefresh(true)
    }
}
