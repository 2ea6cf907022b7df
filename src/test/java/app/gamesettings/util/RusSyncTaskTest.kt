package app.gamesettings.util

import android.content.Context
import com.coloros.gamesettings.manager.GameSettingsConfigManager
import com.oplus.romupdate.RomUpdateProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RusSyncTaskTest {
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE)

    @Test
    fun storesTheNewerXmlAndClearsTheConfigCache_ignoresAnEmptyOne() {
        RusFetcher.EXECUTOR.submit {}.get() // the sync the app start ran (no provider then)
        Robolectric.setupContentProvider(RomUpdateProvider::class.java, RomUpdateProvider.AUTHORITY)
        assertEquals("1", GameSettingsConfigManager.getGameSettingsConfig().version) // bundled res/xml

        val xml = """<game-settings-config version="5" model="rus"><item name="page_config">""" +
            """<group name="game_accessory"><page id="4001000"/></group></item></game-settings-config>"""
        RomUpdateProvider.put("sys_gamespace_gamesettings", 5, xml)
        RusSyncTask().run()
        assertEquals(xml, prefs.getString("rus_gamesettings_xml", null))
        val config = GameSettingsConfigManager.getGameSettingsConfig()
        assertEquals("5" to listOf(4001000), config.version to config.pageConfigs["game_accessory"])

        RomUpdateProvider.put("sys_gamespace_gamesettings", 6, "")
        RusSyncTask().run()
        assertEquals(xml, prefs.getString("rus_gamesettings_xml", null))
        assertEquals("5", GameSettingsConfigManager.getGameSettingsConfig().version)
    }
}
