package com.coloros.gamesettings.service.firmware

/**
 * Runnable that performs a deferred call, chosen by [kind]:
 *  - case 0: passes the string [payload] to the callback in [target]
 */

internal class CallbackRunner(
    val kind: Int,
    val target: Any?,
    val payload: Any?
) : Runnable {
    /**
     * kind must match the types of target and payload; a mismatch throws ClassCastException here.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // The cast is unchecked because of erasure; a lambda of another type fails only
                // when it is called.
                @Suppress("UNCHECKED_CAST")
                val callback = target as (String) -> Unit
                callback(payload as String)
            }
        }
    }
}
