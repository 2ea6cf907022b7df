package com.coloros.gamesettings

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper, letting background loads go on for 10 ms between rounds, until [done];
 * fails after [rounds] rounds.
 */
fun idleUntil(rounds: Int = 200, done: () -> Boolean) {
    repeat(rounds) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition not reached")
}
