package app.gamesettings.util

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock

class Debouncer  {
    // 防抖相关变量
    var lastClickTime = 0L
    /**
     * delay starts at initialDelay, 400 ms, and can be changed later.
     */
    val initialDelay = 400L
    var delay = initialDelay
    val handler = Handler(Looper.getMainLooper())
    var pulseTask: Runnable? = null

    /**
     * The user started the 4D-vibration demo: a vibration pulse now and every [delay] ms after,
     * until stop() or pause(). A call within [delay] ms of the last accepted one is ignored.
     */
    fun onUserPlayStart(context: Context) {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < delay) {
            return
        }
        lastClickTime = now
        handler.removeCallbacksAndMessages(null)
        val appContext = context.applicationContext
        pulseTask = object : Runnable {
            override fun run() {
                VibrationUtil.vibrate(appContext, PULSE_MS)
                handler.postDelayed(this, delay)
            }
        }.also { handler.post(it) }
    }

    /** Drops the pending callback and returns to the first state. */
    fun stop() {
        handler.removeCallbacksAndMessages(null)
        delay = initialDelay
        lastClickTime = 0L
        pulseTask = null
    }

    /** Drops the pending callback; resume() posts it again. */
    fun pause() {
        pulseTask?.let { handler.removeCallbacks(it) }
    }

    /** Posts the pending callback again after [delay]. */
    fun resume() {
        pulseTask?.let { handler.postDelayed(it, delay) }
    }

    private companion object {
        /** Length of one vibration pulse. */
        const val PULSE_MS = 60L
    }
}
