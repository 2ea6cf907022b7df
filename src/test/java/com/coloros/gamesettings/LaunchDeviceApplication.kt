package com.coloros.gamesettings

import android.content.Context

/**
 * The manifest's Application on a host device that, like every real one, has an ANDROID_ID
 * (Robolectric's has none), so the device-id stand-in finds one when the app starts.
 */
class LaunchDeviceApplication : BaseApplication() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        if (android.provider.Settings.Secure.getString(base.contentResolver, android.provider.Settings.Secure.ANDROID_ID) == null) {
            android.provider.Settings.Secure.putString(base.contentResolver, android.provider.Settings.Secure.ANDROID_ID, "5f3b712c0ffee001")
        }
    }
}
