/*
 * Drives FourVibActivity through Robolectric's activity controller and main looper. The first test
 * checks the toolbar title, the header and the description. It then waits for the supported-games
 * list and the header PAG, which load off the main thread. Finally it uses ShadowVibrator's
 * running millisecond total to show that only a user tap on play vibrates, and that pausing stops
 * the pulses while resuming brings them back. The second test reads the AceshotPrefs log lines to
 * check that one visit gives exactly one page-stay report naming the page opened before it.
 */
package com.coloros.gamesettings.activity

import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.gamesettings.R
import com.coloros.gamesettings.manager.GameSettingsConfigManager
import com.coloros.gamesettings.widget.ContentDisplayLayout
import com.coloros.gamesettings.idleUntil
import com.coui.appcompat.toolbar.COUIToolbar
import log.AppLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowVibrator
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FourVibActivityTest {
    /**
     * Moves the main looper's clock forward by ms and runs every task that comes due, which is how
     * the timed playback and vibration steps get to happen.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun showsItsHeaderAndGamesAndVibratesOnlyForAUserStartWhileInFront() {
        GameSettingsConfigManager.clearCache() // the bundled config, not one an earlier test cached
        val page = Robolectric.buildActivity(FourVibActivity::class.java).setup()
        val activity = page.get()
        assertEquals(activity.getString(R.string.gs_main_4d_vib), activity.findViewById<COUIToolbar>(R.id.toolbar)!!.title)
        val header = activity.findViewById<ContentDisplayLayout>(R.id.layout_header)!!
        assertEquals(View.VISIBLE, header.visibility)
        assertEquals(activity.getString(R.string.gs_4d_vib_desc), activity.findViewById<TextView>(R.id.tv_desc)!!.text.toString())
        // The supported games and the demo's PAG load in the background.
        val games = activity.findViewById<RecyclerView>(R.id.layout_game_list)!!
        // Waits up to 300 rounds of about 10 ms until both the list is visible and the left PAG
        // view has a composition; waiting for only one of them could pass before the other is
        // ready.
        idleUntil(300) { games.visibility == View.VISIBLE && header.leftPagView!!.composition != null }
        assertTrue(games.adapter!!.itemCount > 0)
        assertEquals(activity.getString(R.string.gs_supported_games_title), activity.findViewById<TextView>(R.id.tv_support_game)!!.text.toString())

        // The page's own playback (2 s placeholder) does not vibrate; a user start does.
        val vibrator = shadowOf(activity.getSystemService(Vibrator::class.java))
        // 2100 ms runs past the 2 s of the page's own playback, and the vibrator total must still
        // be 0 afterwards.
        idle(2100)
        assertEquals(0L, vibrator.milliseconds)
        activity.findViewById<View>(R.id.btn_play)!!.performClick()
        // Any positive total after 500 ms counts; the test fixes no pulse length.
        idle(500)
        assertTrue(vibrator.milliseconds > 0)

        // Leaving the page stops the pulses; coming back while the demo plays brings them back.
        page.pause()
        // Resets the recorded vibration to zero, so the check after the pause counts only pulses
        // made while the page is paused.
        ShadowVibrator.reset()
        idle(1000)
        assertEquals(0L, vibrator.milliseconds)
        // The page resumes after 1 s paused, and the demo started by the click is expected to be
        // still playing, so the pulses start again.
        page.resume()
        idle(500)
        assertTrue(vibrator.milliseconds > 0)
    }

    @Test
    fun oneVisitGivesOnePageStayFromThePageBefore() {
        // Logging must be on because page-stay reports are only seen as AceshotPrefs log lines.
        AppLogger.isLogEnabled = true
        ShadowLog.clear()
        // The previous page is set up and paused, as when a new page opens over it, and it is
        // stopped only once FourVibActivity is up.
        val before = Robolectric.buildActivity(GameCapabilityActivity::class.java).setup().pause()
        val page = Robolectric.buildActivity(FourVibActivity::class.java).setup()
        before.stop()
        // Home: the app leaves the foreground.
        page.pause().stop()
        // The test expects 3003 for this page and 1001 for GameCapabilityActivity; the space after
        // the id keeps longer ids that start with the same digits out of the match.
        val stays = ShadowLog.getLogsForTag("AceshotPrefs").map { it.msg }.filter { it.startsWith("reportPageStay: 3003 ") }
        assertEquals(1, stays.size)
        // Passing the line as the failure message shows what was reported when the prefix differs.
        assertTrue(stays[0], stays[0].startsWith("reportPageStay: 3003 from 1001 "))
    }
}
