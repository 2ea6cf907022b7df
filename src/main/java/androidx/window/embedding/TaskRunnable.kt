/*
 * Dispatches on an integer type code when run() is called: code 1 posts an AnimationLaunchTask to
 * JoystickAnimationService.mainHandler, code 3 runs arg as a Runnable, and every other code calls
 * handler as a one-argument function with arg. The casts are unchecked, so a mismatched handler or
 * arg throws ClassCastException only when run() executes.
 */
package androidx.window.embedding

import android.content.Intent
import app.gamesettings.util.BlacklistLoader
import com.coloros.gamesettings.service.animation.AnimationLaunchTask
import com.coloros.gamesettings.service.animation.JoystickAnimationService
import com.heytap.mspsdk.executor.SerialExecutor
import java.lang.ref.WeakReference

/**
 * Runs one of several deferred tasks, chosen by [type], on [handler] with [arg].
 */
class TaskRunnable(
    val type: Int,
    val handler: Any?,
    val arg: Any?
) : Runnable {
    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (type) {
            // The blacklist flag is read at run time, not when this object is built.
            1 -> JoystickAnimationService.mainHandler.post(AnimationLaunchTask(
                (handler as WeakReference<JoystickAnimationService>),
                BlacklistLoader.isBetopJoystickBlacklistAll(),
                (arg as Intent)))

            3 -> {
                handler as SerialExecutor
                try {
                    (arg as Runnable).run()
                } catch (e: Throwable) {
                    throw e
                }
            }

            else -> {
                (handler as (Any?) -> Any?).invoke(arg)
            }
        }
    }
}
