/*
 * Reacts to accessory connection-state changes by refreshing the connection UI and, when firmware
 * upgrade is enabled, the upgrade state. It then asks for USB permission if the page is active and
 * the device is connected; otherwise it hides the version row.
 */
package com.coloros.gamesettings.fragment

import androidx.lifecycle.Observer
import log.AppLogger

class AccessoryStateObserver(private val fragment: GameAccessoryFragment) :
    Observer<Int> {
    override fun onChanged(connectState: Int) {
        // This runs before the skip check, so it happens on every change, even a skipped one.
        fragment.viewModel.cancelStaleFirmwareUpgradeIfConnected()
        if (fragment.viewModel.consumeSkipNextLifecycleRefresh()) {
            AppLogger.info("AccessoryOnlineFragment", "onConnectStateChanged: shouldSkipNextRefresh=true")
            return
        }
        fragment.updateConnectionUI()
        if (fragment.viewModel.isAccessoryFirmwareUpgradeEnabled()) {
            fragment.updateUpgradeState()
            if (fragment.viewModel.isPageActive() && fragment.isDeviceConnected) {
                fragment.viewModel.requestUsbPermission(
                    ConnectStateCallback(fragment)
                )
            }
            AppLogger.info("AccessoryOnlineFragment", "onConnectStateChanged: $connectState")
        } else {
            fragment.versionPreference?.isVisible = false
        }
    }
}
