/*
 * Shows a PAG animation from app assets inside a given container and can play an audio asset
 * alongside it, firing one end callback once both parts have finished. Construction builds the
 * view and calls prepare. prepare releases earlier state, loads the PAG file and the player on the
 * inherited IO scope, and then puts the first frame into the container on the main thread. start
 * waits for that load job before playing both parts. Two flags record which part has ended;
 * onAnimationEnded checks and resets them on the main thread, while load or start failures report
 * the end at once.
 */
package com.coloros.gamesettings.manager

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.coloros.gamesettings.animation.BaseAnimation
import log.AppLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.libpag.PAGFile
import org.libpag.PAGView

/**
 * The constructor file names are defaults that prepare may replace per call with string arguments;
 * a null audio name means the PAG plays alone.
 */
class AudioAnimationManager(
    context: Context, private val animationContainer: FrameLayout,
    private val pagFileName: String,
    private val audioFileName: String? = null
) : BaseAnimation() {
    override val tag: String
        get() = TAG

    /**
     * Set only by a successful audio load and cleared by release; null means there is no audio
     * part.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Used to move end reports onto the main thread when they arrive from another thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Created once in init and reused across prepares; cleanup sets it to null and nothing
     * recreates it.
     */
    private var pagView: PAGView? = null
    private var pagFile: PAGFile? = null

    /**
     * These flags change only in onAnimationEnded, prepare and release; the end callback fires
     * when both are true.
     */
    private var pagAnimationEnded = false
    private var audioAnimationEnded = false

    private val pagViewListener = object : PAGView.PAGViewListener {
        override fun onAnimationStart(view: PAGView) {
            view.visibility = View.VISIBLE
            AppLogger.debug(TAG, "PAG animation started")
        }

        override fun onAnimationEnd(view: PAGView) {
            // Only a run that reached the last frame counts, so a stop or cancel at, say, progress
            // 0.4 reports nothing.
            if (view.progress == 1.0) {
                AppLogger.debug(TAG, "PAG animation ended ")
                onPAGAnimationEnded()
                // The PAG animation finished first: stop the audio and treat it as ended too
                if (!audioAnimationEnded) {
                    // With no audio there is no player, and audioAnimationEnded was already set
                    // true in prepare or after the last end, so nothing is needed here.
                    mediaPlayer?.run {
                        pause()
                        // Rewound so the next start plays the audio from its beginning.
                        seekTo(0)
                        onAudioAnimationEnded()
                    }
                }
            }
        }

        override fun onAnimationCancel(view: PAGView) {
            AppLogger.debug(TAG, "PAG animation cancelled")
            // Routed through the same progress check, so a cancel counts only if the animation had
            // already reached its end.
            onAnimationEnd(view)
        }

        override fun onAnimationRepeat(view: PAGView) {
        }

        override fun onAnimationUpdate(view: PAGView) {
            view.postInvalidate()
        }
    }

    /**
     * The listener and handler are declared above this block, so they already exist when prepare
     * runs here. pagView is assigned before prepare because the release inside prepare removes the
     * listener from it.
     */
    init {
        val view = PAGView(context).apply {
            setRepeatCount(1)
            addListener(pagViewListener)
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        pagView = view
        prepare(context, pagFileName, audioFileName)
        AppLogger.debug(TAG, "PAGView created in init")
    }

    private fun loadAudioFile(context: Context, audioFileName: String): MediaPlayer? {
        AppLogger.debug(TAG, "Loading audio file on thread: ${Thread.currentThread().name}")

        return runCatching {
            // openFd fails for assets stored compressed. Any error from opening, setting the
            // source or preparing ends as a logged null, so callers never get an exception from
            // here.
            context.assets.openFd(audioFileName).use { afd ->
                MediaPlayer().apply {
                    try {
                        setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                        prepare()
                    } catch (e: Exception) {
                        // A player that failed to load is released before the failure is reported.
                        release()
                        throw e
                    }
                    AppLogger.debug(TAG, "Audio resource loaded: $audioFileName")
                }
            }
        }.onFailure { e ->
            AppLogger.errorWithCause(TAG, "prepare audio failed: ${e.message}", e)
        }.getOrNull()
    }

    private fun loadPAGFile(context: Context, pagFileName: String): PAGFile? {
        AppLogger.debug(TAG, "Loading PAG file on thread: ${Thread.currentThread().name}")

        return runCatching {
            // The whole asset is read into memory first, because PAGFile.Load is given the bytes.
            context.assets.open(pagFileName).use { inputStream ->
                inputStream.readBytes()
            }
        }.mapCatching { bytes ->
            PAGFile.Load(bytes).also {
                AppLogger.debug(TAG, "PAG resource loaded: $pagFileName")
            }
        }.onFailure { e ->
            AppLogger.errorWithCause(TAG, "load PAG file failed: $pagFileName - ${e.message}", e)
        }.getOrNull()
    }

    // Runs on the main thread; the end callback fires once both the PAG and the audio part have ended
    private fun onAnimationEnded(animationType: String, onEnd: () -> Unit) {
        // Example with audio: the PAG ends and its flag turns true, but the audio flag is false,
        // so nothing fires. The audio is then stopped and its flag set, so both are true, the
        // callback runs, and both flags reset to false.
        val runnable: () -> Unit = {
            AppLogger.debug(TAG, "onAnimationEnded $animationType animation ended")
            onEnd.invoke()
            if (pagAnimationEnded && audioAnimationEnded) {
                AppLogger.debug(TAG, "All animations ended")
                onAnimationEndCallback?.invoke()
                // Reset after reporting so the next playback again waits for both parts; without
                // a player the audio part stays ended, as prepare set it.
                pagAnimationEnded = false
                // Without a player this stays true, so the next PAG end alone fires the callback
                // again.
                audioAnimationEnded = mediaPlayer == null
            }
        }

        // On the main thread the flag change and the check run in one step; other threads post, so
        // the flags are only touched on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.invoke()
        } else {
            mainHandler.post { runnable.invoke() }
        }
    }

    private fun onAudioAnimationEnded() = onAnimationEnded("Audio") { audioAnimationEnded = true }

    private fun onPAGAnimationEnded() = onAnimationEnded("PAG") { pagAnimationEnded = true }

    /**
     * Reports the end without checking or changing the flags; used when a load fails, so callers
     * do not wait for a playback that will not happen.
     */
    private fun postOnAnimationEnd() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onAnimationEndCallback?.invoke()
        } else {
            mainHandler.post { onAnimationEndCallback?.invoke() }
        }
    }

    override fun prepare(context: Context, vararg params: Any?) {
        // A string argument replaces the constructor name. A missing, null or non-string argument
        // falls back to it, so passing null cannot turn off a constructor audio file.
        val pagFileName = params.getOrNull(0) as? String ?: this.pagFileName
        val audioFileName = params.getOrNull(1) as? String ?: this.audioFileName
        val hasAudio = !audioFileName.isNullOrBlank()

        AppLogger.debug(
            TAG, "prepare - pagFileName: $pagFileName, audioFileName: $audioFileName, " +
                    "hasAudio: $hasAudio"
        )

        // Cancels any earlier load job and frees its player before new loading starts.
        release()

        // Set after release, which clears both flags. With no audio, the audio part starts as
        // ended, so the PAG end alone completes playback.
        pagAnimationEnded = false
        audioAnimationEnded = !hasAudio

        prepareJob = ioScope.launch {
            val pagFileResult = runCatching {
                loadPAGFile(context, pagFileName)
            }.onFailure { error ->
                AppLogger.errorWithCause(TAG, "load PAG error: ${error.message}", error)
                postOnAnimationEnd()
            }
            // A newer prepare or a release cancelled this job while it loaded: its file is dropped.
            ensureActive()
            pagFile = pagFileResult.getOrNull()


            // On a failed PAG load the first frame is never added and the end is reported at once.
            if (pagFile == null) {
                AppLogger.error(TAG, "Failed to load PAG file: $pagFileName")
                postOnAnimationEnd()
                return@launch
            }

            if (hasAudio) {
                audioFileName?.let { audio ->
                    val audioPlayerResult = runCatching {
                        loadAudioFile(context, audio)
                    }.onFailure { e ->
                        AppLogger.errorWithCause(TAG, "load audio error: ${e.message}", e)
                        postOnAnimationEnd()
                    }
                    // A player loaded for a job that was cancelled meanwhile is released here,
                    // because ensureActive below throws before the player could be stored and
                    // later released.
                    if (!isActive) audioPlayerResult.getOrNull()?.release()
                    ensureActive()
                    mediaPlayer = audioPlayerResult.getOrNull()
                    if (mediaPlayer == null) {
                        AppLogger.error(TAG, "Failed to load audio file: $audioFileName")
                        postOnAnimationEnd()
                        return@launch
                    }
                }
            }

            // Reached only when the PAG file and, if requested, the audio have loaded.
            addFirstFrameIfReady()
        }
    }

    private suspend fun addFirstFrameIfReady() {
        // View calls must run on the main thread, so both the attach check and the view work
        // switch there.
        withContext(Dispatchers.Main) {
            if (!animationContainer.isAttachedToWindow) {
                AppLogger.warn(
                    TAG,
                    "PAGView not attached yet (e.g. cold start from search), wait for attach"
                )
                // One-shot listener: it removes itself on attach after adding the first frame, and
                // also on detach, so it never runs twice.
                val attachListener = object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View) {
                        v.removeOnAttachStateChangeListener(this)
                        applyFirstFrameToPag(pagView, pagFile)
                    }

                    override fun onViewDetachedFromWindow(v: View) {
                        v.removeOnAttachStateChangeListener(this)
                    }
                }
                animationContainer.addOnAttachStateChangeListener(attachListener)
                return@withContext
            }

            applyFirstFrameToPag(pagView, pagFile)
        }
    }

    private fun applyFirstFrameToPag(pagView: PAGView?, pagFile: PAGFile?) {
        if (pagView != null && pagFile != null) {
            pagView.apply {
                // The release inside prepare removed the listener registered in init, so it is
                // registered again here.
                addListener(pagViewListener)
                setComposition(pagFile)
                // Progress 0 makes the view show the first frame before play is called.
                setProgress(0.0)
                // A view already in the container stays in place, since adding a child that has a
                // parent throws.
                if (parent == null) {
                    animationContainer.addView(pagView)
                }
            }
            AppLogger.debug(TAG, "PAGView added with first frame")
        }
    }

    /**
     * The params are not used.
     */
    override fun start(vararg params: Any?) {
        mainScope.launch {
            runCatching {
                // Waits for any load still running, so play never starts before the file and
                // player are set.
                prepareJob?.join()
                if (pagFile == null) {
                    AppLogger.error(TAG, "start error: pagFile is null")
                    onAnimationEndCallback?.invoke()
                    return@launch
                }

                // Set again on each start; it marks the audio part ended when playback completes.
                mediaPlayer?.setOnCompletionListener {
                    AppLogger.debug(TAG, "Audio playback completed")
                    onAudioAnimationEnded()
                }

                AppLogger.debug(
                    TAG,
                    "Starting PAG${if (mediaPlayer != null) " + audio" else " only"} animations"
                )

                pagView?.play()
                mediaPlayer?.start()
            }.onFailure { e ->
                when (e) {
                    is CancellationException -> AppLogger.warn(TAG, "start cancelled: ${e.message}")
                    else -> {
                        AppLogger.errorWithCause(TAG, "start error: ${e.message}", e)
                        onAnimationEndCallback?.invoke()
                    }
                }
                // runCatching also catches the cancellation of this coroutine, for example from
                // join. It is logged and rethrown, so the coroutine still ends as cancelled and no
                // end callback is sent for it.
                if (e is CancellationException) throw e
            }
        }
    }

    /**
     * Pauses whichever part is playing and leaves the end flags untouched; errors are logged, not
     * thrown.
     */
    fun pause() {
        runCatching {
            pagView?.let {
                if (it.isPlaying) {
                    it.pause()
                } else {
                    AppLogger.verbose(TAG, "no pag play")
                }
            }
            mediaPlayer?.let {
                if (it.isPlaying) {
                    it.pause()
                }
            }
        }.onFailure { error ->
            AppLogger.errorWithCause(TAG, "PAG pause error: ${error.message}", error)
        }
    }

    /**
     * True while either the animation or the audio is playing.
     */
    fun isPlaying(): Boolean = pagView?.isPlaying == true || mediaPlayer?.isPlaying == true

    /**
     * Stops playback and drops the loaded file and player, but keeps the view in its container for
     * the next prepare.
     */
    override fun release() {
        runCatching {
            prepareJob?.cancel()
            mediaPlayer?.run {
                // Cleared first so the released player can no longer report an audio end.
                setOnCompletionListener(null)
                if (isPlaying) stop()
                release()
            }
            mediaPlayer = null

            pagView?.run {
                // Removed before stop, so any callback that stop raises does not reach the end
                // logic.
                removeListener(pagViewListener)
                if (isPlaying) {
                    stop()
                } else {
                    AppLogger.verbose(TAG, "no pag play")
                }
            }

            pagFile = null
            pagAnimationEnded = false
            // Both flags are false here; prepare sets the audio flag again for the next playback.
            audioAnimationEnded = false
        }.onFailure { e ->
            AppLogger.errorWithCause(TAG, "release error: ${e.message}", e)
        }
    }

    /**
     * Unlike release, this also removes the view from its parent and drops it, so this instance
     * cannot show the animation again.
     */
    override fun cleanup() {
        runCatching {
            pagView?.run {
                removeListener(pagViewListener)
                if (isPlaying) {
                    stop()
                } else {
                    AppLogger.verbose(TAG, "no pag play")
                }
                (parent as? ViewGroup)?.removeView(this)
            }
        }.onFailure { e ->
            AppLogger.errorWithCause(TAG, "PAGView cleanup error: ${e.message}", e)
        }
        pagView = null
        pagFile = null
        super.cleanup()
    }

    companion object {
        private const val TAG = "AudioAnimationManager"
    }
}
