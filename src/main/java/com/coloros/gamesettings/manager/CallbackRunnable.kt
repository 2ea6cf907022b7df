/*
 * Runs a Boolean callback according to a mode: mode 0 passes the callback to
 * GameAccessoryManager.reportOpenFailure, and every other mode invokes it directly with false.
 */
package com.coloros.gamesettings.manager

/**
 * 按模式执行回调的Runnable
 */
class CallbackRunnable(
    private val callback: (Boolean) -> Unit,
    private val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            // 模式 0：交由 GameAccessoryManager 处理
            0 -> {
                GameAccessoryManager.reportOpenFailure(callback)
            }
            else -> {
                // 其他模式：回调结果 false
                callback.invoke(false)
            }
        }
    }
}
