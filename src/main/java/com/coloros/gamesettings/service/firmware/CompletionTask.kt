/*
 * Runnable that passes its stored success flag and message to a completion callback when run.
 */
package com.coloros.gamesettings.service.firmware

/** 调用 onCompleted */
class CompletionTask(
    private val onCompleted: (Boolean, String) -> Unit,
    private val success: Boolean,
    private val message: String,
) : Runnable {
    override fun run() {
        onCompleted.invoke(success, message)
    }
}
