/*
 * Handles the USB permission result: a grant opens the device and reads its firmware version into
 * the version row, and a refusal records no_permission.
 */
package com.coloros.gamesettings.fragment

import prefs.AceshotPrefs

internal class ConnectStateCallback(
    private val fragment: GameAccessoryFragment,
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (result) {
            fragment.viewModel.openDeviceThenReadFirmwareVersion(
                VersionRefreshCallback(fragment),
            )
        } else {
            AceshotPrefs.recordResult("", "no_permission")
        }
    }
}
