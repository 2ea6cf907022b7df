/*
 * Runnable that reports the final upgrade result to the service. Note that the argument order is
 * message, then success.
 */
package com.coloros.gamesettings.service.firmware

/** 通知服务最终结果 */
internal class ServiceResultTask(
    private val service: FirmwareUpdateService,
    private val success: Boolean,
    private val message: String,
) : Runnable {
    override fun run() {
        service.handleUpgradeCompleted(message, success)
    }
}
