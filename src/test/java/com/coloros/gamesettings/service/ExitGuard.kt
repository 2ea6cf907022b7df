package com.coloros.gamesettings.service

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Both services end their process with System.exit(0). The tests refuse the exit (a
 * SecurityManager whose checkExit throws) and count how often it was asked for.
 */
object ExitGuard {
    @Volatile
    var exits = 0

    fun install() {
        exits = 0
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission?) {}
            override fun checkExit(status: Int) {
                exits++
                throw SecurityException("System.exit($status) refused by the test")
            }
        })
    }

    fun remove() = System.setSecurityManager(null)

    /** Runs the main looper (and lets worker threads go on) until [done] or [timeoutMs] passes. */
    fun runMainUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done() && System.currentTimeMillis() < end) {
            try {
                shadowOf(Looper.getMainLooper()).idle()
            } catch (e: SecurityException) {
                // the refused exit, thrown out of the task that asked for it
            }
            Thread.sleep(20)
        }
    }
}
