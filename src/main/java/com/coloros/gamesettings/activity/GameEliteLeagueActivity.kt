/*
 * Shows a toolbar page with an empty title that works out a content range from the intent and
 * passes it to an EliteLeagueDetailFragment as its elite_league_content_range argument.
 */
package com.coloros.gamesettings.activity

import android.os.Bundle

import androidx.fragment.app.Fragment

import prefs.AceshotPrefs
import com.coloros.gamesettings.R
import com.coloros.gamesettings.base.ToolbarBaseActivity
import com.coloros.gamesettings.fragment.EliteLeagueDetailFragment

class GameEliteLeagueActivity : ToolbarBaseActivity() {

    private var contentRange: Int = 0

    override fun getPageTitle(): String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The three known actions map to 0, 1 and 2. Any other action passes the extra, defaulting
        // to 0, through normalizeContentRange with defaultValue 2, and a null intent yields 0.
        // Example: an unknown action with extra 1 gives normalizeContentRange(1, 2).
        contentRange = when (intent?.action) {
            "com.coloros.gamesettings.action.ELITE_LEAGUE_PEL" -> 0
            "com.coloros.gamesettings.action.ELITE_LEAGUE_VALORANT" -> 1
            "com.coloros.gamesettings.action.ELITE_LEAGUE_ONEPLUS_CUP" -> 2
            else -> intent?.getIntExtra(
                "elite_league_content_range",
                0,
            )?.let { AceshotPrefs.normalizeContentRange(it, defaultValue = 2) }
                ?: 0
        }
        toolbar?.title = ""
        // The fragment and its argument are created only on first creation; after recreation the
        // restored fragment keeps its original argument.
        if (savedInstanceState == null) {
            val fragment: Fragment = EliteLeagueDetailFragment()
            fragment.arguments = Bundle().apply {
                putInt("elite_league_content_range", contentRange)
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit()
        }
    }
}
