/*
 * Plays a PAG animation from an app asset inside a caller-supplied container. prepare clears
 * earlier state and loads the asset on ioScope into pagFile, keeping the load job in prepareJob.
 * start runs on mainScope, joins that job, builds a PAGView around the loaded file, adds it to the
 * container and plays it; the layout is applied in a post once the container has a size. The
 * listener and every failure path report through the inherited callbacks. pagFile is written on
 * the IO thread and read on the main thread only after joining prepareJob.
 */
package com.coloros.gamesettings.animation

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch
import org.libpag.PAGFile
import org.libpag.PAGView

class PAGAnimation : BaseAnimation() {

    /**
     * Quarter-turns a landscape-sized view so it fills the screen; ROTATION_90 maps to 270f,
     * ROTATION_270 to -90f, and any other value to 0f.
     */
    private class RotateRunnable(
        private val rotation: Int,
        private val view: PAGView
    ) : Runnable {
        override fun run() {
            val degrees = when (rotation) {
                Surface.ROTATION_90  -> 270f
                Surface.ROTATION_270 -> -90f
                else                 -> 0f
            }
            // The pivot is the view's own centre, so the view turns in place while Gravity.CENTER
            // keeps it centred in the container.
            view.pivotX = view.width  / 2f
            view.pivotY = view.height / 2f
            view.rotation = degrees
            Log.i("PAGAnimation", "Applied rotation: $degrees degrees")
        }
    }

    var pagView: PAGView? = null
    var pagFile: PAGFile? = null
    var onAnimationStartCallback: (() -> Unit)? = null
    /**
     * Handed to setRepeatCount each time start builds a view; release and resetPagFile set it back
     * to 1.
     */
    var repeatCount = 1
    var layoutMode: PAGLayoutMode = PAGLayoutMode.FILL_ROTATE_LANDSCAPE

    override val tag = "PAGAnimation"

    /**
     * params[0] must be the asset name as a String, otherwise the cast throws. release runs first
     * so start cannot play a stale file. onLoadFailed runs on the IO thread, so the end callback
     * may arrive off the main thread.
     */
    override fun prepare(context: Context, vararg params: Any?) {
        val pagFileName = params[0] as String
        Log.i(tag, "prepare - pagFileName: $pagFileName")

        release()

        val onLoadFailed: () -> Unit = {
            onAnimationEndCallback?.invoke()
        }

        prepareJob = ioScope.launch {
            loadPagFile(context, pagFileName, onLoadFailed)
        }
    }

    /**
     * A null or non-ViewGroup first argument returns without calling any callback.
     */
    override fun start(vararg params: Any?) {
        val container = params[0] as? ViewGroup
        if (container == null) return

        mainScope.launch {
            try {
                // Wait for prepare to complete if it is still running
                val currentJob = prepareJob
                if (currentJob != null && currentJob.isActive) {
                    Log.i(tag, "Waiting for prepare to complete...")
                    currentJob.join()
                }

                val file = pagFile
                if (file == null) {
                    Log.e(tag, "start error: pagFile is null, prepare failed or not called")
                    onAnimationEndCallback?.invoke()
                    return@launch
                }

                Log.i(tag, "start - PAG animation playback (layoutMode=$layoutMode)")

                // Each call creates a new view. Only release removes an earlier one from its
                // parent.
                val pag = PAGView(container.context).apply {
                    composition = file
                    setRepeatCount(repeatCount)
                    addListener(listener)
                    setLayerType(View.LAYER_TYPE_HARDWARE, null)
                }

                pagView = pag
                container.addView(pag)
                // Posted because the landscape branch of applyLayout reads container.height and
                // container.width, which are only known after layout.
                container.post { applyLayout(container, pag) }

                pag.play()
                Log.i(tag, "PAG animation playback started")
            } catch (e: CancellationException) {
                Log.w(tag, "start cancelled: ${e.message}")
            } catch (e: IllegalStateException) {
                Log.e(tag, "start error: PAGView state error - ${e.message}", e)
                onAnimationEndCallback?.invoke()
            } catch (e: IllegalArgumentException) {
                Log.e(tag, "start error: invalid argument - ${e.message}", e)
                onAnimationEndCallback?.invoke()
            }
        }
    }

    /**
     * In landscape, the width and height are swapped before the rotation. For a 2400x1080
     * container, the view is laid out at 1080x2400 and then turned a quarter, so it covers
     * 2400x1080.
     */
    private fun applyLayout(container: ViewGroup, pag: PAGView) {
        when (layoutMode) {
            PAGLayoutMode.FILL_ALL_ORIENTATION -> {
                pag.layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER
                )
                pag.setScaleMode(1)
            }
            PAGLayoutMode.FILL_ROTATE_LANDSCAPE -> {
                val windowManager = container.context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
                // Without a WindowManager the rotation counts as ROTATION_0, so the portrait
                // branch is taken.
                val currentRotation = windowManager?.defaultDisplay?.rotation ?: Surface.ROTATION_0
                val isLandscape = currentRotation == Surface.ROTATION_90 ||
                        currentRotation == Surface.ROTATION_270

                if (isLandscape) {
                    pag.layoutParams = FrameLayout.LayoutParams(
                        container.height,
                        container.width,
                        Gravity.CENTER
                    )
                    pag.setScaleMode(1)
                    // Posted so the rotation runs after the new layout params have given the view
                    // its size; RotateRunnable uses that size for its pivot.
                    pag.post(RotateRunnable(currentRotation, pag))
                } else {
                    pag.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER
                    )
                    pag.setScaleMode(1)
                    // Clears any rotation left by an earlier landscape layout, for example when
                    // refreshLayout runs after returning to portrait.
                    pag.rotation = 0f
                }
            }
        }
    }

    /**
     * Lays the playing view out again in its container, e.g. after a rotation; posted so the
     * container's new size is used.
     */
    fun refreshLayout() {
        val pag = pagView ?: return
        val container = pag.parent as? ViewGroup ?: return
        container.post { applyLayout(container, pag) }
    }

    /**
     * Replay from start without re-adding the view or re-composing the file.
     */
    fun replay() {
        // Reuses the view kept by start. The listener stays attached, so the end callback fires
        // again when playback finishes.
        val pag = pagView
        if (pag == null) {
            Log.w(tag, "replay: pagView is null")
            return
        }
        try {
            pag.setProgress(0.0)
            pag.play()
            Log.i(tag, "PAG animation replay from start")
        } catch (e: IllegalStateException) {
            Log.e(tag, "replay error: ${e.message}", e)
        }
    }

    /**
     * The listener is removed before stop, so stopping here does not go through onAnimationCancel
     * to the end callback. The scopes and onAnimationEndCallback are left in place.
     */
    override fun release() {
        pagView?.let { pag ->
            try {
                pag.removeListener(listener)
                if (pag.isPlaying()) {
                    pag.stop()
                }
                (pag.parent as? ViewGroup)?.removeView(pag)
                Log.i(tag, "PAGView released")
            } catch (e: IllegalStateException) {
                Log.e(tag, "Error releasing PAGView: state error - ${e.message}", e)
            } catch (e: IllegalArgumentException) {
                Log.e(tag, "Error releasing PAGView: invalid argument - ${e.message}", e)
            }
        }
        pagView = null
        pagFile = null
        repeatCount = 1
        onAnimationStartCallback = null
        prepareJob = null
    }

    /**
     * Reads the whole asset into memory before parsing. PAGFile.Load returning null, an
     * IOException and a RuntimeException all lead to onLoadFailed, with null meaning no report.
     */
    private fun loadPagFile(
        context: Context,
        pagFileName: String,
        onLoadFailed: (() -> Unit)?
    ) {
        try {
            Log.i(tag, "Loading PAG file on thread: ${Thread.currentThread().name}")
            val inputStream = context.assets.open(pagFileName)
            val bytes = inputStream.readBytes()
            inputStream.close()
            pagFile = PAGFile.Load(bytes)
            if (pagFile == null) {
                Log.e(tag, "Failed to load PAG file: $pagFileName")
                onLoadFailed?.invoke()
            } else {
                Log.i(tag, "PAG resource loaded: $pagFileName")
            }
        } catch (e: IOException) {
            Log.e(tag, "load PAG file failed: $pagFileName - ${e.message}", e)
            onLoadFailed?.invoke()
        } catch (e: RuntimeException) {
            Log.e(tag, "load PAG file parse error: $pagFileName - ${e.message}", e)
            onLoadFailed?.invoke()
        }
    }

    /**
     * Load a PAG file from the given [pagFileName] and call [onResetPagFileReady]
     * when done. Does NOT auto-play. Leaves the view invisible.
     */
    fun resetPagFile(
        context: Context,
        pagFileName: String,
        onResetPagFileReady: (() -> Unit)?
    ) {
        // Keeps the existing pagView, unlike prepare. The load passes no failure handler, and a
        // null pagFile makes the main coroutine return silently.
        prepareJob = ioScope.launch {
            loadPagFile(context, pagFileName, null)
        }
        mainScope.launch {
            try {
                prepareJob?.join()
                if (pagFile == null) return@launch
                // Needs a view built by an earlier start. This method never creates one.
                val pag = pagView ?: run {
                    Log.w(tag, "resetPagFile: pagView is null")
                    return@launch
                }
                repeatCount = 1
                // The view stays hidden until the listener's onAnimationStart makes it visible on
                // the next play, for example through replay.
                pag.visibility = View.INVISIBLE
                pag.composition = pagFile
                pag.setRepeatCount(1)
                Log.i(tag, "PAG resetPagFile done: $pagFileName")
                onResetPagFileReady?.invoke()
            } catch (e: CancellationException) {
                Log.w(tag, "resetPagFile cancelled: ${e.message}")
            }
        }
    }

    /**
     * One instance is shared by every view this class creates. Both end and cancel go to
     * onAnimationEndCallback, so callers cannot tell them apart.
     */
    val listener = object : PAGView.PAGViewListener {
        override fun onAnimationStart(pagView: PAGView) {
            pagView.visibility = View.VISIBLE
            Log.i(tag, "PAG animation started")
            onAnimationStartCallback?.invoke()
        }

        override fun onAnimationEnd(pagView: PAGView) {
            Log.i(tag, "PAG animation ended")
            onAnimationEndCallback?.invoke()
        }

        override fun onAnimationCancel(pagView: PAGView) {
            Log.i(tag, "PAG animation cancelled")
            onAnimationEndCallback?.invoke()
        }

        override fun onAnimationRepeat(pagView: PAGView) {}
        // postInvalidate can be called from any thread, and it requests a redraw for each frame
        // update.
        override fun onAnimationUpdate(pagView: PAGView) {
            pagView.postInvalidate()
        }
    }
}
