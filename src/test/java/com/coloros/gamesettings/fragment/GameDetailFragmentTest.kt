/*
 * Drives the game detail page through its PAG animation sequence, using a stored config that lists
 * two pages in the exp_field group. Each test opens the activity by action, then polls until the
 * fragment for the expected gameId has a view and a playing animation. It then checks which
 * overlay views show as the first animation ends, as the hold or replay is used, and as the
 * selected page changes. The config cache is cleared before and after each test, so the stored XML
 * is read anew and nothing carries over.
 */
package com.coloros.gamesettings.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.coloros.gamesettings.R
import com.coloros.gamesettings.activity.GameDetailActivity
import com.coloros.gamesettings.manager.GameSettingsConfigManager
import com.coloros.gamesettings.viewmodel.GameDetailViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.libpag.PAGFile
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameDetailFragmentTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun storeConfig() {
        // The very high version makes this stored config win over the bundled one.
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString(
            "rus_gamesettings_xml",
            """<game-settings-config version="99999999" model="test"><item name="page_config">""" +
                """<group name="exp_field"><page id="4002000"/><page id="4002002"/></group></item></game-settings-config>"""
        ).commit()
        // Without this the manager could serve a config cached by an earlier test.
        GameSettingsConfigManager.clearCache()
    }

    @After
    fun clearCache() = GameSettingsConfigManager.clearCache()

    /**
     * Up to 500 rounds: each advances the main looper by 20 ms of looper time and sleeps 5 ms of
     * real time, so work on other threads can progress. It throws if the condition never holds.
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(5)
        }
        throw AssertionError("condition not met")
    }

    /** Opens the game page of [action] and waits until its first animation started. */
    private fun open(action: String, gameId: Int): Pair<GameDetailActivity, GameDetailFragment> {
        val activity = Robolectric.buildActivity(
            GameDetailActivity::class.java, Intent(action).setClass(context, GameDetailActivity::class.java)
        ).setup().get()
        var fragment: GameDetailFragment? = null
        waitUntil {
            // The fragment list can hold more than one detail fragment, so it picks the one whose
            // gameId argument matches and whose view exists.
            fragment = activity.supportFragmentManager.fragments.filterIsInstance<GameDetailFragment>()
                .firstOrNull { it.arguments?.getInt("gameId") == gameId && it.view != null }
            fragment?.pagAnimation?.pagView?.isPlaying == true
        }
        return activity to fragment!!
    }

    private fun View.child(id: Int): View = findViewById<View>(id)!!

    private fun View.press(action: Int) {
        val now = SystemClock.uptimeMillis()
        // Sends one touch event at the view's centre, with the down time and the event time both
        // set to now.
        dispatchTouchEvent(MotionEvent.obtain(now, now, action, width / 2f, height / 2f, 0))
    }

    @Test
    fun theFirstAnimationHidesThePosterAndItsEndOffersTheHoldThatPlaysTheSecondOnce() {
        val (_, fragment) = open("com.coloros.gamesettings.action.EXP_FIELD_LOL", 4002002)
        val view = fragment.requireView()
        // Once the first animation is playing, the poster is gone.
        assertEquals(View.GONE, view.child(R.id.pag_poster).visibility)
        val left = view.child(R.id.touch_circle_left)
        val right = view.child(R.id.touch_circle_right)

        // The touch circles appear only after the first animation ends.
        waitUntil { left.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, right.visibility)
        assertEquals(View.VISIBLE, view.child(R.id.prompt_touch_container).visibility)
        assertEquals(View.GONE, view.child(R.id.btn_replay).visibility)

        // One circle alone plays nothing; holding both swaps to the second file.
        left.press(MotionEvent.ACTION_DOWN)
        assertEquals(View.VISIBLE, left.visibility)
        right.press(MotionEvent.ACTION_DOWN)
        assertEquals(View.GONE, left.visibility)
        assertEquals(View.GONE, view.child(R.id.prompt_touch_container).visibility)
        val second = Color.parseColor("#9F2F6F")
        // The second file is recognised by its composition's color value.
        waitUntil { (fragment.pagAnimation?.pagView?.composition as? PAGFile)?.color() == second }
        waitUntil { fragment.pagAnimation?.pagView?.isPlaying == true }

        // A later hold starts nothing more.
        fragment.playSecondPag()
        assertEquals(View.GONE, left.visibility)
    }

    @Test
    fun aPageWithoutSecondFileOffersReplayAndLeavingThePageResetsIt() {
        val (activity, fragment) = open("com.coloros.gamesettings.action.EXP_FIELD_DELTA", 4002000)
        val view = fragment.requireView()
        val replay = view.child(R.id.btn_replay)
        // With no second file, the end of the first animation offers replay instead of the
        // circles.
        waitUntil { replay.visibility == View.VISIBLE }
        assertEquals(View.GONE, view.child(R.id.touch_circle_left).visibility)

        replay.performClick()
        assertEquals(View.GONE, replay.visibility)
        assertTrue(fragment.pagAnimation?.pagView?.isPlaying == true)

        // Selecting another page index releases the animation and shows the poster again.
        ViewModelProvider(activity)[GameDetailViewModel::class.java].selectedPageIndex.value = 1
        assertNull(fragment.pagAnimation)
        assertEquals(View.VISIBLE, view.child(R.id.pag_poster).visibility)
    }
}
