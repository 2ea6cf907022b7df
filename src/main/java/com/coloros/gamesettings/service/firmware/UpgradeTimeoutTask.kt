/*
 * Posted by startUpgrade to run after 30 seconds on the main thread. It marks the run as cancelled
 * and reports failure, so later steps that see the flag close quietly.
 */
package com.coloros.gamesettings.service.firmware

import android.util.Log
import com.coloros.gamesettings.service.firmware.FirmwareUpdateManager.Companion.TAG
import java.util.concurrent.atomic.AtomicBoolean

/** 总超时任务 */
class UpgradeTimeoutTask(
    private val manager: FirmwareUpdateManager,
    private val upgradeCancelled: AtomicBoolean,
    private val complete: (Boolean, String) -> Unit,
) : Runnable {
    override fun run() {
        // Cleared first, so that a later cancelTimeout does not try to remove a task that has
        // already run.
        manager.timeoutTask = null
        Log.w(TAG, "startUpgrade: overall timeout after 30000ms")
        // Set before complete is called, so any step that checks the flag after this point will
        // not report a second result.
        upgradeCancelled.set(true)
        complete.invoke(false, "upgrade timeout.")
    }
}
