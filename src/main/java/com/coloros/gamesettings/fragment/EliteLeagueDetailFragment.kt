/*
 * Shows one elite league detail preference, chosen by a fragment argument.
 */
package com.coloros.gamesettings.fragment

import android.os.Bundle

import androidx.preference.Preference

import com.coloros.gamesettings.R
import com.coloros.gamesettings.base.BasePreferenceFragment

/**
 * 根据参数展示对应精英联赛详情的fragment
 */
class EliteLeagueDetailFragment : BasePreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.game_elite_league_detail_preference)
        // A missing key yields 0 and a missing arguments bundle yields null, and both fall to the
        // else branch.
        val eliteContentRange = arguments?.getInt("elite_league_content_range", 0)
        // 1 shows the valorant entry, 2 the oneplus entry, and anything else (for example 0 or 5)
        // the pel entry; this only makes one entry visible and never hides the others.
        when(eliteContentRange) {
            1 -> {
                val findPreference = findPreference<Preference>("elite_league_detail_valorant")
                findPreference?.isVisible = true
            }
            2 -> {
                val findPreference = findPreference<Preference>("elite_league_detail_oneplus")
                findPreference?.isVisible = true
            }
            else -> {
                val findPreference = findPreference<Preference>("elite_league_detail_pel")
                findPreference?.isVisible = true
            }
        }
    }
}
