package com.coloros.gamesettings.activity

import android.view.View
import com.coloros.gamesettings.R
import com.coloros.gamesettings.idleUntil
import com.coui.appcompat.toolbar.COUIToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.libpag.PAGView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameAccessoryTutorialActivityTest {
    @Test
    fun bothCardsPlay() {
        val controller = Robolectric.buildActivity(GameAccessoryTutorialActivity::class.java).setup()
        val activity = controller.get()
        assertEquals(activity.getString(R.string.gs_accessories_tutorial), activity.findViewById<COUIToolbar>(R.id.toolbar)!!.title)
        val cards = listOf(R.id.layout_press_lift, R.id.layout_game_camera)
            .map { activity.findViewById<View>(it)!!.findViewById<PAGView>(R.id.center_pag_view)!! }
        // The PAGs load in the background; each card then shows its first frame.
        idleUntil { cards.all { it.composition != null } }
        // Here they load before the window is attached, so the first resume has nothing to play;
        // the page coming back to the front plays both.
        controller.pause().resume()
        assertTrue(cards.all { it.isPlaying })
    }
}
