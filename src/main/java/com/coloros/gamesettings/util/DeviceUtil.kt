package com.coloros.gamesettings.util

import app.deviceid.DeviceIdUtil

object DeviceUtil {

    /**
     * DeviceIdUtil is built on the first .value access and then reused.
     */
    val deviceIdUtil = lazy {
        DeviceIdUtil()
    }
}
