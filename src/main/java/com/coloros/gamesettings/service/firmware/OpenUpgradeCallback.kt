package com.coloros.gamesettings.service.firmware

import com.jieli.bootloader.library.cb.Callback
import com.jieli.bootloader.library.hid.HidClient
import com.jieli.bootloader.library.model.ErrorCode
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 打开升级设备回调。
 */
class OpenUpgradeCallback(
    private val manager: FirmwareUpdateManager,
    private val hidClient: HidClient,
    private val cancelled: AtomicBoolean,
    private val complete: (Boolean, String) -> Unit,
    private val progressCallback: (Long, Long, Int) -> Unit,
) : Callback<ErrorCode> {
    override fun onFailure(error: ErrorCode?) {
        // complete runs on the thread the library calls back on; it is not posted to the main
        // thread. A cancelled upgrade was already reported by the timeout.
        if (!cancelled.get()) complete.invoke(false, error?.message ?: "failed to open upgrade device")
    }

    override fun onSuccess() {
        // The upgrade blocks, so it is moved off the callback thread onto the serial ioExecutor.
        manager.ioExecutor.execute(FirmwareUpgradeTask(manager, hidClient, cancelled, complete, progressCallback))
    }
}
