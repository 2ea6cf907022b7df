/*
 * Receives progress and status events from the upgrade library during tryToUpgrade. Only progress
 * reaches the caller, posted to the main thread. The start, success and failure events are only
 * logged.
 */
package com.coloros.gamesettings.service.firmware

import android.util.Log
import com.coloros.gamesettings.service.firmware.FirmwareUpdateManager.Companion.TAG
import com.jieli.bootloader.library.cb.UpgradeCallback

/**
 * 固件升级过程回调。
 */
class UpgradeProgressCallback(
    private val progressCallback: ((Long, Long, Int) -> Unit)?,
    private val manager: FirmwareUpdateManager,
) : UpgradeCallback {

    /**
     * 升级进度回调
     */
    override fun onProgress(bytesDone: Long, bytesTotal: Long, percent: Int) {
        Log.d(TAG, "Upgrade progress: $percent% ($bytesDone/$bytesTotal)")
        // 通知进度回调
        progressCallback?.let {
            // Each event is wrapped in a ProgressReportTask in mode 0, which casts its target back
            // to this lambda, so the progress callback always runs on the main thread.
            manager.handler.post(ProgressReportTask(it, bytesDone, bytesTotal, percent, 0))
        }
    }

    /**
     * 升级失败
     */
    override fun onFailure(code: Int, message: String?) {
        // Logs only; the final result reaches the caller through FirmwareUpgradeTask's complete.
        Log.e(TAG, "Upgrade failed: $code - $message")
    }

    /**
     * 升级成功
     */
    override fun onSuccess() {
        Log.d(TAG, "Upgrade success")
    }

    /**
     * 升级开始
     */
    override fun onStart(total: Long) {
        Log.d(TAG, "Upgrade started, total size: $total")
    }
}
