package com.coloros.gamesettings.animation

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.io.IOException

/**
 * 音频动画封装类
 */
internal class AudioAnimation : BaseAnimation() {

    /**
     * Set by the prepare coroutine and cleared by release; start reads it only after prepareJob
     * has finished.
     */
    private var mediaPlayer: MediaPlayer? = null

    override val tag = "AudioAnimation"

    /**
     * 准备音频资源
     */
    override fun prepare(context: Context, vararg params: Any?) {
        // The first param must be a String asset name; an empty or wrongly typed param throws
        // here.
        val audioFileName = params[0] as String
        Log.i("AudioAnimation", "prepare - audioFileName: $audioFileName")

        // 释放旧的资源
        release()

        // 异步加载，不阻塞调用线程
        prepareJob = ioScope.launch {
            try {
                Log.i("AudioAnimation", "Loading audio file on thread: ${Thread.currentThread().name}")

                // 在 IO 线程中打开文件描述符
                val afd = context.assets.openFd(audioFileName)

                // 在 IO 线程中创建并初始化 MediaPlayer
                val player = MediaPlayer()
                try {
                    // Offset and length limit playback to this asset's range within the
                    // descriptor.
                    player.setDataSource(
                        afd.fileDescriptor,
                        afd.startOffset,
                        afd.length
                    )
                    player.prepare() // Blocking call in IO thread
                } catch (e: Exception) {
                    // A player that failed to load is released before the failure is handled.
                    player.release()
                    throw e
                } finally {
                    // 关闭文件描述符
                    afd.close()
                }
                // A release (or a newer prepare) cancelled this job while it loaded: the player
                // is released instead of kept.
                if (isActive) mediaPlayer = player else player.release()

                Log.i("AudioAnimation", "Audio resource loaded: $audioFileName")
            } catch (e: IOException) {
                Log.e("AudioAnimation", "prepare error: failed to load audio file - ${e.message}", e)
                // Failure ends the animation through the callback, so the caller is not left
                // waiting for an end that never comes.
                onAnimationEndCallback?.invoke() // Notify caller on error
            } catch (e: IllegalStateException) {
                Log.e("AudioAnimation", "prepare error: MediaPlayer state error - ${e.message}", e)
                onAnimationEndCallback?.invoke() // Notify caller on error
            }
        }
    }

    /**
     * 释放音频资源
     */
    override fun release() {
        mediaPlayer?.let {
            try {
                // Detached first so no completion callback runs for a player being released.
                it.setOnCompletionListener(null)
                // stop() is called only while playing; state errors are logged and the reference
                // is still cleared below.
                if (it.isPlaying) {
                    it.stop()
                }
                it.release()
                Log.i("AudioAnimation", "MediaPlayer released")
            } catch (e: IllegalStateException) {
                Log.e("AudioAnimation", "Error releasing MediaPlayer: state error - ${e.message}", e)
            }
        }
        mediaPlayer = null
        // A running prepare job is cancelled, so the player it is loading is not kept.
        prepareJob?.cancel()
        prepareJob = null // Clear the job reference on release

        // Do not cancel scopes here

    }

    /**
     * 开始播放音频动画
     */
    override fun start(vararg params: Any?) {
        // Run the start logic on the main thread

        mainScope.launch {

            try {
                // Wait for prepare to complete if a job is active
                prepareJob?.let { job ->
                    if (job.isActive) {
                        Log.i("AudioAnimation", "Waiting for prepare to complete...")
                        job.join()
                    }
                }

                // Check if mediaPlayer is initialized after waiting
                mediaPlayer ?: run {
                    // With no player, the animation ends at once through the callback.
                    Log.e("AudioAnimation", "start error: mediaPlayer is null, prepare failed or not called")
                    onAnimationEndCallback?.invoke()
                    return@launch
                }

                Log.i("AudioAnimation", "Starting audio playback on thread: ${Thread.currentThread().name}")

                // Set just before start so the end of playback reports to this instance.
                mediaPlayer?.setOnCompletionListener(AudioCompletionListener(this@AudioAnimation))
                mediaPlayer?.start() // Start playback
                Log.i("AudioAnimation", "Audio playback started")
            } catch (ce: CancellationException) {
                // A cancelled start is only logged and does not invoke the end callback.
                Log.w(
                    "AudioAnimation",
                    "start cancelled: ${ce.message}"
                ) // Optional: log cancellation
            } catch (e: IllegalStateException) {
                Log.e("AudioAnimation", "start error: MediaPlayer state error - ${e.message}", e)
                onAnimationEndCallback?.invoke()
            }
        }
    }
}
