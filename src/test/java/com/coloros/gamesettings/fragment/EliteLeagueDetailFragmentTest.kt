/*
 * Checks that the elite league activity shows exactly one of three detail preferences, chosen
 * either by an integer range extra or by the intent action. Each case builds and sets up a fresh
 * activity, takes the detail fragment from the fragment container and collects which of the three
 * known keys are visible.
 */
package com.coloros.gamesettings.fragment

import android.content.Intent
import androidx.preference.Preference
import com.coloros.gamesettings.R
import com.coloros.gamesettings.activity.GameEliteLeagueActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EliteLeagueDetailFragmentTest {
    /**
     * visibleKeys returns matches in this list order, so each expectation is an ordered
     * one-element list.
     */
    private val keys = listOf("elite_league_detail_pel", "elite_league_detail_valorant", "elite_league_detail_oneplus")

    private fun visibleKeys(intent: Intent): List<String> {
        val activity = Robolectric.buildActivity(GameEliteLeagueActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as EliteLeagueDetailFragment
        // The !! fails the test when a key is missing from the screen, rather than counting it as
        // hidden.
        return keys.filter { fragment.findPreference<Preference>(it)!!.isVisible }
    }

    @Test
    fun exactlyTheDetailOfTheRangeShows() {
        val context = RuntimeEnvironment.getApplication()
        fun extra(range: Int) = Intent(context, GameEliteLeagueActivity::class.java).putExtra("elite_league_content_range", range)
        assertEquals(listOf("elite_league_detail_pel"), visibleKeys(extra(0)))
        // Out of range: the activity's default range 2.
        assertEquals(listOf("elite_league_detail_oneplus"), visibleKeys(extra(7)))
        // This intent has no range extra, so only its action selects the detail.
        val byAction = Intent("com.coloros.gamesettings.action.ELITE_LEAGUE_VALORANT").setClass(context, GameEliteLeagueActivity::class.java)
        assertEquals(listOf("elite_league_detail_valorant"), visibleKeys(byAction))
    }
}
