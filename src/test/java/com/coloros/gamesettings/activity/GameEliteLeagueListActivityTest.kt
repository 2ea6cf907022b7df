/*
 * Clicks the second item of the elite league list and checks that the started intent targets
 * GameEliteLeagueActivity with content range 1. It then builds that detail activity from the same
 * intent and checks that its fragment shows the preference the test looks up.
 */
package com.coloros.gamesettings.activity

import android.view.View
import androidx.preference.Preference
import com.coloros.gamesettings.R
import com.coloros.gamesettings.fragment.EliteLeagueDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameEliteLeagueListActivityTest {
    @Test
    fun anItemOpensItsDetail() {
        val list = Robolectric.buildActivity(GameEliteLeagueListActivity::class.java).setup().get()
        list.findViewById<View>(R.id.elite_league_item_2)!!.performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(GameEliteLeagueActivity::class.java.name, started.component!!.className)
        // A default of -1 makes a missing extra fail; the test expects item_2 to map to range 1.
        assertEquals(1, started.getIntExtra("elite_league_content_range", -1))

        // Reusing the started intent hands its extras to the detail screen, so the detail screen
        // sees the same range.
        val detail = Robolectric.buildActivity(GameEliteLeagueActivity::class.java, started).setup().get()
        val fragment = detail.supportFragmentManager.findFragmentById(R.id.fragment_container) as EliteLeagueDetailFragment
        assertTrue(fragment.findPreference<Preference>("elite_league_detail_valorant")!!.isVisible)
    }
}
