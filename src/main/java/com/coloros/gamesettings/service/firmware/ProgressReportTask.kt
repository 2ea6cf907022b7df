package com.coloros.gamesettings.service.firmware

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
                // Mode 0: target must be the (Long, Long, Int) progress lambda.
                @Suppress("UNCHECKED_CAST")
                val cb = target as (Long, Long, Int) -> Unit
                cb.invoke(bytesDone, bytesTotal, percent)
            }
        }
    }
}
