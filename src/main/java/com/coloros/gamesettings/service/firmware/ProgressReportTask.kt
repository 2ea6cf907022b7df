package com.coloros.gamesettings.service.firmware

import com.jieli.bootloader.library.hid.HidClient

/** 进度报告任务 */
class ProgressReportTask(
    private val target: Any,
    private val bytesDone: Long,
    private val bytesTotal: Long,
    private val percent: Int,
    private val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                // Mode 0: target must be the (Long, Long, Int) progress lambda. Any other mode:
                // target must be a HidClient.
                @Suppress("UNCHECKED_CAST")
                val cb = target as (Long, Long, Int) -> Unit
                cb.invoke(bytesDone, bytesTotal, percent)
            }
            else -> HidClient.d(target as HidClient, bytesDone, bytesTotal, percent)
        }
    }
}
