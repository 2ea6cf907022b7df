/*
 * Tests AudioAnimationManager, which plays a PAG animation and an optional sound in a container
 * and reports the end through onAnimationEndCallback. ShadowMediaPlayer gives the sound a fixed
 * duration, so the looper clock decides which part ends last, and its static state is reset after
 * each test. The callback fires once, and only after both parts end. It fires at once for a
 * missing PAG file, and after the PAG alone when the audio path is blank.
 */
package com.coloros.gamesettings.manager

import android.app.Activity
import android.os.Looper
import android.widget.FrameLayout
import com.coloros.gamesettings.idleUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AudioAnimationManagerTest {
    /**
     * Lazy, so a single activity and frame layout serve the whole test, and the manager adds its
     * view as the container's child.
     */
    private val container by lazy {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        FrameLayout(activity).also { activity.setContentView(it) }
    }

    @After
    fun tearDown() = ShadowMediaPlayer.resetStaticState()

    @Test
    fun endCallbackFiresOnceWhenPagAndAudioHaveBothEnded() {
        // the placeholder sound "plays" for 500 ms, the placeholder PAG for 2 s
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        val manager = AudioAnimationManager(
            container.context, container, "audio_effect/sound_effects_after.pag", "audio_effect/foot_sound_up_on.ogg"
        )
        var ended = 0
        manager.onAnimationEndCallback = { ended++ }
        // The manager adds one view once its first frame has loaded.
        idleUntil { container.childCount == 1 } // first frame shown

        manager.start()
        idleUntil { manager.isPlaying() }
        // At 1000 ms the 500 ms sound has ended but the 2 s animation has not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals("audio alone does not end it", 0, ended)
        // At 2500 ms in total, both parts have ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals(1, ended)
        assertFalse(manager.isPlaying())
    }

    @Test
    fun missingPagEndsAtOnceAndNoAudioPlaysPagOnly() {
        val missing = AudioAnimationManager(container.context, container, "audio_effect/none.pag", null)
        var ended = 0
        missing.onAnimationEndCallback = { ended++ }
        // A missing PAG file ends the manager without any call to start.
        idleUntil { ended == 1 }

        // An audio path of a single space is treated like no audio.
        val pagOnly = AudioAnimationManager(container.context, container, "audio_effect/sound_effects_before.pag", " ")
        var pagOnlyEnded = 0
        pagOnly.onAnimationEndCallback = { pagOnlyEnded++ }
        idleUntil { container.childCount == 1 }
        pagOnly.start()
        idleUntil { pagOnly.isPlaying() }
        // 2100 ms is just past the 2 s animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertTrue(pagOnlyEnded == 1)
        // played again without a new prepare: it ends again
        pagOnly.start()
        idleUntil { pagOnly.isPlaying() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertEquals(2, pagOnlyEnded)
    }
}
