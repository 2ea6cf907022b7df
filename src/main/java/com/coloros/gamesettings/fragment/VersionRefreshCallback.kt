/*
 * Passes the firmware version it receives to the fragment's version row, marked as not upgrading.
 */
package com.coloros.gamesettings.fragment

internal class VersionRefreshCallback(
    private val fragment: GameAccessoryFragment,
) : (String) -> Unit {
    override fun invoke(versionName: String) {
        fragment.updateVersionPreferenceUI(versionName, false)
    }
}
