/*
 * Plays one vibration of the given length at the default amplitude through VibratorManager's
 * default vibrator, logging instead of throwing.
 */
package app.gamesettings.util

import android.content.Context
import android.os.VibrationEffect
import android.os.VibratorManager
import log.AppLogger

object VibrationUtil {
    /**
     * 触发使用系统默认振动强度的单次震动
     */
    fun vibrate(context: Context, duration: Long) {
        // A zero or negative duration is rejected before any system call is made.
        if (duration <= 0) {
            AppLogger.warning("VibrationUtil", "Invalid duration: $duration ms")
            return
        }
        runCatching {
            // The separate inner runCatching lets a failed vibrator lookup be logged apart from a
            // failed vibrate call.
            val vibrator = runCatching {
                (context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager)?.defaultVibrator
            }.onFailure { e ->
                AppLogger.error("VibrationUtil", "Failed to get vibrator", e)
            }.getOrNull()
            if (vibrator == null) {
                AppLogger.warning("VibrationUtil", "Vibrator is not available")
                // runCatching is inline, so this return exits vibrate itself.
                return
            }
            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE))
            AppLogger.info("VibrationUtil", "Vibrate: $duration ms")
        }.onFailure { e ->
            AppLogger.error("VibrationUtil", "Failed to vibrate", e)
        }
    }
}
