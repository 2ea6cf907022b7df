package com.coloros.gamesettings.util

import app.deviceid.DeviceIdUtil

object DeviceUtil {

    /**
     * DeviceIdUtil is built on the first access and then reused.
     */
    val deviceIdUtil by lazy {
        DeviceIdUtil()
    }
}
