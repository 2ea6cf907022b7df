/*
 * Runs one launch request for the joystick animation service and holds the service only weakly, so
 * it does nothing once the service is gone. When the blacklist flag is set, it cleans up the
 * animations and exits the process. Otherwise it first cancels any delayed start still stored in
 * the service's pendingRunnable. It then starts the animation at once, or, for a screen-unlock
 * intent, posts a delayed start on the shared main handler. At most one delayed start is pending,
 * because each run removes the previous one before it schedules another.
 */
package com.coloros.gamesettings.service.animation

import android.content.Intent
import android.util.Log
import log.AppLogger
import java.lang.ref.WeakReference

class AnimationLaunchTask(
    private val serviceRef: WeakReference<JoystickAnimationService>,
    private val joystickBlacklistAll: Boolean,
    private val intent: Intent
) : Runnable {

    companion object {
        private const val UNLOCK_DELAY_MS = 500L
    }

    override fun run() {
        val service = serviceRef.get() ?: return
        if (joystickBlacklistAll) {
            AppLogger.log(
                "GameAnimationService",
                "Skip launch animations: joystickBlacklistAll=$joystickBlacklistAll"
            )
            Log.i("GameAnimationService", "Animation ended, cleaning up and exiting process")
            // Removes the queued delayed start so it cannot fire while the process is exiting.
            service.pendingRunnable?.let {
                JoystickAnimationService.Companion.mainHandler.removeCallbacks(it)
            }
            service.pendingRunnable = null
            GameAnimationManager.instance.cleanupAnimations()
            System.exit(0)
            return
        }

        // A later request replaces an earlier unlock start, so two animations never start from one
        // unlock.
        service.pendingRunnable?.let {
            JoystickAnimationService.Companion.mainHandler.removeCallbacks(it)
        }
        service.pendingRunnable = null

        val isScreenUnlock = intent.getBooleanExtra(
            "isScreenUnlock",
            false
        )
        if (!isScreenUnlock) {
            GameAnimationManager.instance.startGameAnimation(service, intent)
            return
        }
        // On screen unlock the animation starts after UNLOCK_DELAY_MS.
        val weakRef = WeakReference(service)
        val delayedStart = Runnable {
            val svc = weakRef.get() ?: return@Runnable
            // Clears the field first, so a later run does not try to remove a callback that has
            // already fired.
            svc.pendingRunnable = null
            // The screen may have locked again during the delay; in that case no animation is
            // started.
            val shouldPlay = GameAnimationManager.instance.isScreenUnlocked()
            if (shouldPlay) {
                GameAnimationManager.instance.startGameAnimation(svc, intent)
            }
        }
        service.pendingRunnable = delayedStart
        JoystickAnimationService.Companion.mainHandler.postDelayed(delayedStart, UNLOCK_DELAY_MS)
    }
}
