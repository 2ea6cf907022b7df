/*
 * Checks the main settings page against a stored RUS config, which lists page ids for each group.
 * storeConfig writes the XML and clears the config cache so the next read parses it, and the cache
 * is cleared again after the test. The test opens the activity and waits for the performance
 * category. It checks the rows, categories, grid and header, then taps the single row and verifies
 * that both the logged page-click report and the started intent match the manager's configuration.
 */
package com.coloros.gamesettings.fragment

import android.content.Context
import android.os.Looper
import app.gamesettings.util.NavigationUtil
import com.coloros.gamesettings.R
import com.coloros.gamesettings.activity.GameSettingActivity
import com.coloros.gamesettings.manager.GameSettingManager
import com.coloros.gamesettings.manager.GameSettingsConfigManager
import com.coloros.gamesettings.widget.GridPreference
import com.coloros.gamesettings.idleUntil
import com.coui.appcompat.preference.COUIJumpPreference
import com.coui.appcompat.preference.COUIPreferenceCategory
import log.AppLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameSettingFragmentTest {
    @After
    fun clearCache() = GameSettingsConfigManager.clearCache()

    /** A newer RUS config (the real config path) listing the page ids of each main-page group. */
    private fun storeConfig(groups: String) {
        // commit writes synchronously, so the XML is stored before the cache is cleared and the
        // activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
            .putString(
                "rus_gamesettings_xml",
                """<game-settings-config version="99999999" model="test"><item name="page_config">$groups</item></game-settings-config>"""
            ).commit()
        GameSettingsConfigManager.clearCache()
    }

    @Test
    fun showsTheConfiguredRowsAndATapOpensItsPageOnce() {
        storeConfig(
            """<group name="performance_scheduling"><page id="2002"/></group>""" +
                """<group name="multi_experience"><page id="9999"/></group>"""
        )
        val activity = Robolectric.buildActivity(GameSettingActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as GameSettingFragment
        val perf = fragment.findPreference<COUIPreferenceCategory>("perf_sched_function")!!
        // Rows are filled in asynchronously, so this polls up to 500 times until the category
        // becomes visible.
        idleUntil(500) { perf.isVisible }

        // Only id 2002 is configured for the performance group, which gives exactly one row.
        assertEquals(1, perf.preferenceCount)
        val row = perf.getPreference(0) as COUIJumpPreference
        assertEquals(activity.getString(R.string.gs_main_control), row.title)
        // No entry of the multi-experience group is in its id list: the category is hidden.
        assertFalse(fragment.findPreference<COUIPreferenceCategory>("multi_exp_function")!!.isVisible)
        // The grid still has items, even though the config lists no group for it.
        assertTrue(fragment.findPreference<GridPreference>("super_grid_preference")!!.items.isNotEmpty())
        assertTrue(fragment.findPreference<androidx.preference.Preference>("setting_header")!!.isVisible)

        // The clock advance and lastClickTime reset keep the rapid-click check from swallowing the
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        NavigationUtil.lastClickTime = 0
        // Logging is enabled so that the page-click report reaches ShadowLog.
        AppLogger.isLogEnabled = true
        row.performClick()
        // The navigation reports the tapped row's page click once.
        assertEquals(1, ShadowLog.getLogsForTag("AceshotPrefs").count { it.msg.startsWith("reportPageClick: 2002 ") })
        // The expected intent comes from the same manager the page uses, and single() also asserts
        // that there is exactly one entry.
        val expected = GameSettingManager.getInstance().getConfigurationHashmap()["perf_sched_function"]!!.single().intent!!
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(expected.component, started.component)
        assertEquals(expected.action, started.action)
    }
}
