/*
 * Checks the layout's play button against its left PAG view and the vibrator, inside a Robolectric
 * activity. The test loads a PAG with one repeat and waits for its composition, then moves the
 * main looper clock forward to play it to the end. Resuming the page plays the PAG without
 * vibrating. A tap plays it with vibration and shows the pause icon; when the animation ends, the
 * play icon comes back and the vibration stops.
 */
package com.coloros.gamesettings.widget

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.os.VibratorManager
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.coloros.gamesettings.R
import com.coloros.gamesettings.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ContentDisplayLayoutTest {
    private fun layoutInActivity(): ContentDisplayLayout {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Setting the layout as the content view attaches it to the activity's window, so its
        // child views can be found and clicked.
        return ContentDisplayLayout(activity, null).also { activity.setContentView(it) }
    }

    /** Idles the main looper until [done] holds (the PAG loads on the IO dispatcher). */
    private fun ImageView.shows(resId: Int) =
        drawable.constantState == ContextCompat.getDrawable(context, resId)!!.constantState

    @Test
    fun playButtonTogglesTheLeftPagAndTheEndResetsIt() {
        val layout = layoutInActivity()
        layout.setDisplayInfos(
            ContentDisplayInfo(leftPagFileName = "four_vib/vib.pag", pagRepeatCount = 1, playButtonVisible = true)
        )
        val pag = layout.findViewById<org.libpag.PAGView>(R.id.left_pag_view)!!
        // The PAG file loads off the main thread, so playback can only start once the composition
        // is set.
        idleUntil { pag.composition != null }
        val button = layout.findViewById<ImageView>(R.id.btn_play)!!
        assertEquals(View.VISIBLE, button.visibility)
        // The shadow of the default vibrator records the total vibration time checked below.
        val vibrator = (layout.context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager).defaultVibrator

        // the page resuming plays the PAG without vibrating
        layout.resumeAnimations()
        assertTrue(pag.isPlaying)
        // 2.1 s is longer than the 2 s animation played once, so playback has stopped by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        assertFalse(pag.isPlaying)
        // Zero recorded milliseconds shows that resuming the page did not vibrate.
        assertEquals(0L, shadowOf(vibrator).milliseconds)

        button.performClick()
        assertTrue(pag.isPlaying)
        // The icon check compares constantState, so any drawable loaded from the same resource
        // matches.
        assertTrue(button.shows(R.drawable.ic_vibration_pause))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue("a user start vibrates", shadowOf(vibrator).milliseconds > 0)

        // the PAG (2 s placeholder) ends: icon back to play, vibration stopped
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertFalse(pag.isPlaying)
        assertTrue(button.shows(R.drawable.ic_vibration_play))
        assertFalse(shadowOf(vibrator).isVibrating)

        // a second tap plays again, a third stops it
        button.performClick()
        assertTrue(pag.isPlaying)
        // A tap while the animation plays stops it at once and puts the play icon back.
        button.performClick()
        assertFalse(pag.isPlaying)
        assertTrue(button.shows(R.drawable.ic_vibration_play))
    }
}
