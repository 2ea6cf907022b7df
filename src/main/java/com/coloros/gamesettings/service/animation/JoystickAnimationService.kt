package com.coloros.gamesettings.service.animation

import android.app.Service
import android.content.Intent
import android.content.res.Configuration
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import androidx.window.embedding.TaskRunnable
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Service for handling joystick animation effects
 *
 * This service manages PAG animation overlay
 * and Audio animation
 * to provide visual and audio feedback when game controllers are connected.
 */
class JoystickAnimationService : Service() {

    companion object {
        private const val TAG_SERVICE = "GameAnimationService"
        private const val BTOP_JOYSTICK_GAME_CONNECTED = "GAME_BETOP_JOYSTICK_CONNECTED"

        /** Handler for scheduling tasks on the main thread */
        internal val mainHandler = Handler(Looper.getMainLooper())
    }

    // Pending runnable for main thread tasks
    @Volatile
    internal var pendingRunnable: Runnable? = null

    // Animation executor
    private val executor: ExecutorService = Executors.newSingleThreadExecutor(AnimationThreadFactory())
    /**
     * Called when service is bound to a client
     *
     * @param intent the intent that was used to bind to this service
     * @return null as this service doesn't support binding
     */
    override fun onBind(intent: Intent): IBinder? = null

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d(TAG_SERVICE, "onConfigurationChanged")
        val animationManager = GameAnimationManager.instance
        // The overlay belongs to the manager, so rotation changes are forwarded there for
        // re-layout.
        animationManager.onDisplayConfigurationChanged(this, newConfig.orientation)
    }

    /**
     * Initializes the service
     */
    override fun onCreate() {
        super.onCreate()
        Log.i(TAG_SERVICE, "onCreate")
    }

    /**
     * Cleans up service resources when service is destroyed
     */
    override fun onDestroy() {
        Log.i(TAG_SERVICE, "onDestroy")
        // Clean up pending delayed tasks
        pendingRunnable?.let {
            mainHandler.removeCallbacks(it)
        }
        pendingRunnable = null
        GameAnimationManager.instance.cleanupAnimations()
        GameAnimationManager.instance.removeOverlayView()
        // This clears every callback and message on the shared main handler, not only
        // pendingRunnable.
        mainHandler.removeCallbacksAndMessages(null)
        // shutdownNow interrupts a start task that is still running and drops queued ones.
        executor.shutdownNow()
        super.onDestroy()
    }

    /**
     * Releases animation resources and exits the process once all animations have ended
     */
    fun onAnimationEnded() {
        Log.i(TAG_SERVICE, "Animation ended, cleaning up and exiting process")
        pendingRunnable?.let {
            mainHandler.removeCallbacks(it)
        }
        pendingRunnable = null
        // System.exit below ends the process without onDestroy, so animations and overlay are
        // released here first.
        GameAnimationManager.instance.cleanupAnimations()
        GameAnimationManager.instance.removeOverlayView()
        System.exit(0)
    }

    /**
     * 处理启动命令
     * 当接收到游戏手柄连接的广播时，启动动画服务
     *
     * @param intent 启动意图
     * @param flags 启动标志
     * @param startId 启动ID
     * @return START_NOT_STICKY 服务不会在被系统杀死后自动重启
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            // Intents with any other action are ignored.
            if (it.action == BTOP_JOYSTICK_GAME_CONNECTED) {
                // The queued task gets only a WeakReference, so it holds no strong reference to
                // this service.
                executor.execute(TaskRunnable(1, WeakReference(this), it))
            }
        }
        // If the process is killed, the service is not recreated until a new start intent arrives.
        return Service.START_NOT_STICKY
    }
}
