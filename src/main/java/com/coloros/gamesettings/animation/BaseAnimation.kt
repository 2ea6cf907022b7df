package com.coloros.gamesettings.animation

import android.content.Context
import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Base class for screen animation implementations.
 *
 * Manages coroutine scopes (ioScope / mainScope), lifecycle callbacks,
 * and the prepareJob reference. Subclasses implement [tag], [prepare],
 * [start], and [release] with their specific animation SDK logic.
 */
abstract class BaseAnimation {

    /**
     * Written from callers' threads and read inside mainScope coroutines, so writes must be
     * visible across threads.
     */
    @Volatile
    var prepareJob: Job? = null

    var onAnimationEndCallback: (() -> Unit)? = null

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope and its siblings. The
     * handler logs uncaught failures instead of letting them crash.
     */
    val ioScope = CoroutineScope(
        Dispatchers.IO + SupervisorJob() +
                CoroutineExceptionHandler { _, throwable ->
                    Log.e(tag, "ioScope error: ${throwable.message}", throwable)
                }
    )
    val mainScope = CoroutineScope(
        Dispatchers.Main + SupervisorJob() +
                CoroutineExceptionHandler { _, throwable ->
                    Log.e(tag, "mainScope error: ${throwable.message}", throwable)
                }
    )

    /** Log tag used by this animation subclass. */
    abstract val tag: String

    /**
     * Prepare the animation by loading the resource file on the IO thread.
     */
    abstract fun prepare(context: Context, vararg params: Any?)

    /** Start playing the animation. Must call [prepare] first. */
    abstract fun start(vararg params: Any?)

    /** Release animation resources (view state, file handle). Keeps coroutine scopes alive. */
    abstract fun release()

    /** Release both animation resources and coroutine scopes. */
    open fun cleanup() {
        Log.i(tag, "cleanup")
        release()
        try {
            // A cancelled scope cannot start new work, so once cleanup has run this instance must
            // not be prepared or started again.
            ioScope.cancel()
            mainScope.cancel()
        } catch (_: CancellationException) {
            // Ignored
        } catch (e: IllegalStateException) {
            Log.e(tag, "Error canceling scopes: state error - ${e.message}", e)
        }
        onAnimationEndCallback = null
        prepareJob = null
    }
}
