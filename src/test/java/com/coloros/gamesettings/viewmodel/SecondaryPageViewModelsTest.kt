package com.coloros.gamesettings.viewmodel

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import com.coloros.gamesettings.R
import com.coloros.gamesettings.manager.GameSettingsConfigManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SecondaryPageViewModelsTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    private fun storeConfig(items: String) {
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString(
            "rus_gamesettings_xml",
            """<game-settings-config version="99999999" model="test">$items</game-settings-config>"""
        ).commit()
        GameSettingsConfigManager.clearCache()
    }

    @After
    fun clearCache() = GameSettingsConfigManager.clearCache()

    @Test
    fun anActionOpensItsGroupTabsFilteredByTheConfig() {
        storeConfig("""<item name="page_config"><group name="control"><page id="2002002"/><page id="2002000"/></group></item>""")
        val viewModel = GameSettingsSecondaryViewModel()
        val gyroscope = "com.coloros.gamesettings.action.CONTROL_GYROSCOPE"

        assertEquals(listOf(2002000, 2002002), viewModel.initData(gyroscope).map { it.id })
        assertEquals(1, viewModel.getInitialPosition(gyroscope))
        assertEquals(R.string.gs_main_control, viewModel.getActivityTitle(gyroscope))
        assertEquals(2002002, viewModel.queryDetail(2002002)?.id)
        // Built-in cards resolve without the config; -1 is no tab.
        assertEquals("game_shock", viewModel.queryDetail(3003)?.corpusTag)
        assertNull(viewModel.queryDetail(-1))
    }

    @Test
    fun anUnknownActionOrAGroupMissingFromTheConfigGivesNoTabs() {
        storeConfig("""<item name="page_config"><group name="frame_rate"><page id="2001000"/></group></item>""")
        val viewModel = GameSettingsSecondaryViewModel()
        assertTrue(viewModel.initData("com.coloros.gamesettings.action.UNKNOWN").isEmpty())
        assertNull(viewModel.getActivityTitle("com.coloros.gamesettings.action.UNKNOWN"))
        assertEquals(0, viewModel.getInitialPosition("com.coloros.gamesettings.action.UNKNOWN"))
        assertTrue(viewModel.initData("com.coloros.gamesettings.action.AUDIO_EQUALIZER").isEmpty())
    }

    @Test
    fun theSupportedGamesListPutsInstalledGamesFirst() {
        storeConfig(
            """<item name="game_ae">""" +
                """<entry name="a" packageName="com.example.alpha" label="Alpha" imageRes="" address=""/>""" +
                """<entry name="z" packageName="com.example.missing, com.example.zeta" label="Zeta" imageRes="" address=""/>""" +
                """<entry name="z2" packageName="com.example.zeta" label="Zeta" imageRes="" address=""/>""" +
                "</item>"
        )
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.zeta"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.zeta"; nonLocalizedLabel = "Zeta Installed" }
        })
        val viewModel = GameListViewModel()
        viewModel.dataLoad("game_ae")
        for (i in 0 until 500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (viewModel.uiData.value != null) break
            Thread.sleep(10)
        }
        val games = viewModel.uiData.value!!
        // Entries of one game are merged; the installed one comes first, with its own label.
        assertEquals(listOf("Zeta Installed", "Alpha"), games.map { it.label.toString() })
        assertEquals(listOf(true, false), games.map { it.installed })
    }
}
