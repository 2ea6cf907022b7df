package com.coloros.gamesettings.service.animation

import android.app.KeyguardManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import android.view.WindowManager
import android.widget.FrameLayout
import app.gamesettings.util.NavigationUtil
import app.gamesettings.util.SharedPrefs
import app.window.WindowParamsFactory
import com.coloros.gamesettings.animation.AudioAnimation
import com.coloros.gamesettings.animation.PAGAnimation
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Manager for game animation lifecycle and overlay management
 */
class GameAnimationManager {
    
    companion object {
        private const val TAG = "GameAnimationManager"
        private const val SP_ACCESSORY_SOUND = "sp_accessory_sound"
        private const val SP_ACCESSORY_LIGHT = "sp_accessory_light"
        private const val DEFAULT_PAG_FILE = "animation.pag"
        private const val DEFAULT_AUDIO_FILE = "audio.ogg"

        /**
         * Lazy initialisation is synchronized by default, so every service instance and thread
         * shares this one manager and its state.
         */
        val instance: GameAnimationManager by lazy { GameAnimationManager() }
    }
    
    // Overlay container (FrameLayout) and its window manager
    @Volatile
    private var overlayLayout: FrameLayout? = null
    private var windowManager: WindowManager? = null
    
    // Animation helper instances
    private var pagAnimation: PAGAnimation? = null
    private var audioAnimation: AudioAnimation? = null
    
    // Service reference
    private var service: Service? = null
    
    // Animation completion tracking
    private var pagEnded = false
    private var audioEnded = false
    
    // Cached display rotation when overlay is created
    @Volatile
    private var overlayRotation: Int? = null
    
    // Main thread handler
    private val mainHandler = Handler(Looper.getMainLooper())
    
    // CoroutineScope for main thread operations
    private val mainScope = CoroutineScope(Dispatchers.Main + SupervisorJob() + CoroutineExceptionHandler { _, exception ->
        Log.e(TAG, "mainScope error: ${exception.message}", exception)
    })

    /**
     * Starts game animation with the specified service and intent
     * 
     * This method orchestrates the complete animation workflow including:
     * - Cleaning up previous animations
     * - Initializing animation instances based on preferences
     * - Creating overlay container
     * - Starting animations with proper callbacks
     * 
     * @param service the JoystickAnimationService instance
     * @param intent the intent containing animation parameters
     */
    fun startGameAnimation(service: JoystickAnimationService, intent: Intent) {
        this@GameAnimationManager.service = service
        
        // 读取音频和PAG灯效开关
        val enableAudio = SharedPrefs.getBooleanFromFile(service, SP_ACCESSORY_SOUND)
        val enablePAG = SharedPrefs.getBooleanFromFile(service, SP_ACCESSORY_LIGHT)
        
        Log.i(TAG, "startGameAnimation: enableAudio=$enableAudio, enablePAG=$enablePAG, keyAudio=$SP_ACCESSORY_SOUND, keyPAG=$SP_ACCESSORY_LIGHT")
        
        // 如果两个都开关都关闭，直接返回
        if (!enableAudio && !enablePAG) {
            Log.i(TAG, "Both animations are disabled, nothing to play")
            return
        }
        
        try {
            // This must run before the flags below are set, because cleanup resets both flags to
            // false and would undo them.
            cleanupAnimations()
            
            // 根据开关状态设置完成标志
            pagEnded = !enablePAG     // 如果禁用PAG，直接标记为已完成
            audioEnded = !enableAudio  // 如果禁用音频，直接标记为已完成
            
            // Initialize PAG animation only if enabled
            if (enablePAG) {
                pagAnimation = PAGAnimation().apply {
                    onAnimationEndCallback = {
                        onAnimationEnded("PAG") { pagEnded = true }
                    }
                }
            }
            
            // Initialize Audio animation only if enabled
            if (enableAudio) {
                audioAnimation = AudioAnimation().apply {
                    onAnimationEndCallback = {
                        onAnimationEnded("Audio") { audioEnded = true }
                    }
                }
            }
            
            // Get animator file name
            val gameBundle = intent.getBundleExtra("bundle")
            // Lookup order is the "bundle" extra's gameAnimatorName, then the top-level extra of
            // the same name, then DEFAULT_PAG_FILE.
            val gameAnimatorName = gameBundle?.getString("gameAnimatorName") 
                ?: intent.getStringExtra("gameAnimatorName") 
                ?: DEFAULT_PAG_FILE
            
            // Prepare animations
            pagAnimation?.prepare(service, gameAnimatorName)
            audioAnimation?.prepare(service, DEFAULT_AUDIO_FILE)
            
            // Create overlay container (only needed for PAG)
            if (enablePAG && !addOverlayView(service)) {
                Log.e(TAG, "Failed to create animation container, aborting")
                return
            }
            
            // Start animation - run on main thread
            mainScope.launch {
                try {
                    Log.i(TAG, "Starting animations")
                    // overlayLayout is null here only when PAG is disabled, and pagAnimation is
                    // then null too.
                    pagAnimation?.start(overlayLayout)
                    audioAnimation?.start()
                } catch (e: CancellationException) {
                    Log.w(TAG, "Animation start cancelled: ${e.message}")
                } catch (e: IllegalStateException) {
                    Log.e(TAG, "Error starting animations: state error - ${e.message}", e)
                }
            }
            
        } catch (e: IllegalStateException) {
            Log.e(TAG, "startGameAnimation error: state error - ${e.message}", e)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "startGameAnimation error: invalid argument - ${e.message}", e)
        }
    }
    
    /**
     * True when the animation may play after a screen unlock: the keyguard is no longer locked.
     */
    fun isScreenUnlocked(): Boolean {
        val keyguard = NavigationUtil.appContext?.getSystemService(KeyguardManager::class.java)
        return keyguard?.isKeyguardLocked != true
    }

    /**
     * Handles animation completion for a specific animation type
     * 
     * Marks the animation as completed and checks if all animations are finished.
     * If so, notifies the service.
     * 
     * @param animationType the type of animation that completed (PAG or Audio)
     * @param setFlag callback to mark this animation as completed
     */
    private fun onAnimationEnded(animationType: String, setFlag: () -> Unit) {
        // 确保在主线程执行
        val action: () -> Unit = {
            Log.i(TAG, "$animationType animation ended")
            setFlag()
            if (pagEnded && audioEnded) {
                Log.i(TAG, "All animations ended")
                animationEndCallBack()
            }
        }
        
        // The completion flags are not volatile. Running every update on the main thread keeps the
        // set-and-check from racing between the two callbacks.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            mainHandler.post(action)
        }
    }

    /**
     * Notifies the service that all animations have ended and drops the service reference
     */
    private fun animationEndCallBack() {
        Log.i(TAG, "animationEndCallBack")
        // The field is copied to a local so the check and the call see the same reference.
        val currentService = service
        if (currentService != null) {
            if (currentService is JoystickAnimationService) {
                Log.i(TAG, "Notifying Service animation ended")
                currentService.onAnimationEnded()
            }
            // Clearing the reference makes a later completion only log a warning instead of
            // notifying the service twice.
            service = null
        } else {
            Log.w(TAG, "Service reference is null, cannot notify Service")
        }
    }
    
    /**
     * Cleans up all animations and releases resources
     * 
     * This method is called when animations complete or when the service is destroyed.
     * It safely releases all animation resources and resets state flags.
     */
    fun cleanupAnimations() {
        try {
            // The catch covers IllegalStateException only; any other exception propagates out of
            // this method.
            pagAnimation?.cleanup()
            pagAnimation = null
            
            audioAnimation?.cleanup()
            audioAnimation = null
            
            // Reset state
            pagEnded = false
            audioEnded = false
            
        } catch (e: IllegalStateException) {
            Log.e(TAG, "cleanupAnimations error: state error - ${e.message}", e)
        }
    }

    /**
     * Removes the overlay from the window manager and resets the overlay state
     */
    fun removeOverlayView() {
        // removeView throws IllegalArgumentException for a view that is not attached. The state
        // below is reset either way.
        overlayLayout?.let { view ->
            try {
                windowManager?.removeView(view)
            } catch (e: IllegalArgumentException) {
                // ignore
            }
        }
        overlayLayout = null
        windowManager = null
        overlayRotation = null
    }

    /**
     * Re-lays out the overlay when the display rotation differs from the one the overlay was laid out for
     *
     * @param context context used to build the new window parameters
     * @param newOrientation the new configuration orientation
     */
    fun onDisplayConfigurationChanged(context: Context, newOrientation: Int) {
        // Without an attached overlay there is nothing to re-lay out.
        if (overlayLayout == null || windowManager == null) {
            return
        }
        val rotation = getDisplayRotation()
        Log.d(TAG, "onDisplayConfigurationChanged: rotation=$rotation,overlayLayoutRotation =$overlayRotation, newOrientation=$newOrientation")
        // Only the display rotation is compared; newOrientation is used for logging only.
        if (overlayRotation != rotation) {
            // The cached rotation is updated before posting, so repeated changes to the same
            // rotation queue no extra layouts.
            overlayRotation = rotation
            val runnable: () -> Unit = {
                updateOverlayWindowLayout(context)
            }
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable()
            } else {
                mainHandler.post(runnable)
            }
        }
    }

    /**
     * Applies fresh window parameters to the overlay and refreshes the PAG view layout
     */
    private fun updateOverlayWindowLayout(context: Context) {
        val applicationContext = context.applicationContext
        // The fields are re-read because the overlay may have been removed before a posted run
        // executes.
        val view = overlayLayout ?: return
        val wm = windowManager ?: return
        try {
            val params = WindowParamsFactory.createOverlayParams(applicationContext)
            wm.updateViewLayout(view, params)
            view.requestLayout()
            // The PAG view is refreshed after the window takes its new size.
            pagAnimation?.refreshLayout()
            Log.d(TAG, "updateOverlayWindowLayout: ${params.width}x${params.height}")
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "updateOverlayWindowLayout: invalid argument - ${e.message}", e)
        } catch (e: IllegalStateException) {
            Log.e(TAG, "updateOverlayWindowLayout: state error - ${e.message}", e)
        }
    }
    
    /**
     * Creates an overlay container and adds it to the window manager
     * 
     * The overlay serves as the container for PAG animations.
     * 
     * @param service the service instance to get context and window manager
     * @return true if the overlay was successfully created, false otherwise
     */
    private fun addOverlayView(service: JoystickAnimationService): Boolean {
        // If an overlay already exists, try removing it first
        if (overlayLayout != null) {
            // Same removal as removeOverlayView, so a restart never leaves two overlays attached.
            overlayLayout?.let { view ->
                try {
                    windowManager?.removeView(view)
                } catch (e: IllegalArgumentException) {
                    // ignore
                }
            }
            overlayLayout = null
            windowManager = null
            overlayRotation = null
        }

        val container = FrameLayout(service).apply {
            setOnTouchListener(OverlayTouchListener())
        }

        // The safe cast yields null instead of throwing if the service is not a WindowManager.
        val wm = service.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        if (wm == null) {
            overlayLayout = null
            windowManager = null
            overlayRotation = null
            return false
        }

        windowManager = wm

        val params = WindowParamsFactory.createOverlayParams(service)

        return try {
            windowManager?.addView(container, params)
            // overlayLayout is set only after addView succeeds, so removeOverlayView never removes
            // a view that was never added.
            overlayLayout = container
            // This must follow the assignment above, because getDisplayRotation reads through
            // overlayLayout and would otherwise return ROTATION_0.
            overlayRotation = getDisplayRotation()
            true
        } catch (e: IllegalStateException) {
            Log.e(TAG, "Failed to add view: state error - ${e.message}", e)
            overlayLayout = null
            windowManager = null
            overlayRotation = null
            false
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Failed to add view: invalid argument - ${e.message}", e)
            overlayLayout = null
            windowManager = null
            overlayRotation = null
            false
        } catch (e: WindowManager.BadTokenException) {
            Log.e(TAG, "Failed to add view: bad token - ${e.message}", e)
            overlayLayout = null
            windowManager = null
            overlayRotation = null
            false
        }
    }
    
    /**
     * Gets the current display rotation
     * 
     * @return the current display rotation, or Surface.ROTATION_0 if unavailable
     */
    private fun getDisplayRotation(): Int {
        // With no overlay there is no context to ask, so the result falls back to ROTATION_0.
        val windowManager = overlayLayout?.context?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        return windowManager?.defaultDisplay?.rotation ?: Surface.ROTATION_0
    }
}
