/*
 * Runnable that passes a stored Boolean to a callback, used for posted USB permission results.
 */
package com.coloros.gamesettings.service.firmware

/** onResult(result) */
class ResultInvokeTask(
    private val onResult: (Boolean) -> Unit,
    private val success: Boolean,
) : Runnable {
    override fun run() {
        onResult.invoke(success)
    }
}
