/*
 * Handles the result of opening the first device in startUpgrade. Success queues
 * BootModeUpgradeTask on the manager's I/O thread, and failure ends the upgrade.
 */
package com.coloros.gamesettings.service.firmware

import com.jieli.bootloader.library.cb.Callback
import com.jieli.bootloader.library.model.ErrorCode
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 打开设备回调。
 */
class OpenDeviceCallback(
    private val manager: FirmwareUpdateManager,
    private val cancelled: AtomicBoolean,
    private val onComplete: (Boolean, String) -> Unit,
    private val progressCallback: (Long, Long, Int) -> Unit,
) : Callback<ErrorCode> {
    override fun onFailure(error: ErrorCode?) {
        // Runs on whatever thread delivers the failure, which may be the caller's thread when
        // openDevice fails at once. The cancel flag is not checked here.
        onComplete.invoke(false, error?.message ?: "failed to open device")
    }

    override fun onSuccess() {
        // Moves the next step off the callback thread and onto the single I/O thread.
        manager.ioExecutor.execute(BootModeUpgradeTask(manager, cancelled, onComplete, progressCallback))
    }
}
