/*
 * Turns an open result into a Boolean that is posted to the main thread. The error detail is
 * dropped, so any failure becomes false.
 */
package com.coloros.gamesettings.service.firmware

import com.jieli.bootloader.library.cb.Callback
import com.jieli.bootloader.library.model.ErrorCode

/**
 * 打开结果回调。
 */
class OpenResultCallback(
    private val manager: FirmwareUpdateManager,
    private val onResult: (Boolean) -> Unit,
) : Callback<ErrorCode> {
    override fun onFailure(error: ErrorCode?) {
        manager.handler.post { onResult(false) }
    }

    override fun onSuccess() {
        manager.handler.post { onResult(true) }
    }
}
