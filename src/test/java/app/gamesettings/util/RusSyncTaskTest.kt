/*
 * Checks that the ROM-configs-updated broadcast makes the app fetch its game-settings xml from
 * RomUpdateProvider, store it under rus_gamesettings_xml and switch the config in use. That
 * happens only when the broadcast lists sys_gamespace_gamesettings and the served xml is not
 * empty.
 */
package app.gamesettings.util

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.coloros.gamesettings.app.FreshProcessApplication
import com.coloros.gamesettings.manager.GameSettingsConfigManager
import com.oplus.romupdate.RomUpdateProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = FreshProcessApplication::class)
class RusSyncTaskTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    /** The system's "ROM configs updated" broadcast naming [configs]; returns once the app's sync is done. */
    private fun romConfigsUpdated(vararg configs: String) {
        app.sendBroadcast(Intent("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS")
            .putStringArrayListExtra("ROM_UPDATE_CONFIG_LIST", arrayListOf(*configs)))
        // Idling the main looper delivers the broadcast to the app's receiver, which queues the
        // sync.
        shadowOf(Looper.getMainLooper()).idle()
        // Waits on an empty task queued after the receiver's sync on RusFetcher.EXECUTOR, so the
        // assertions see that sync's results.
        RusFetcher.EXECUTOR.submit {}.get()
    }

    @Test
    fun updateNamingTheConfigStoresTheNewerXml_othersAndAnEmptyOneChangeNothing() {
        // Draining first keeps the start-up sync from running once the provider below exists.
        RusFetcher.EXECUTOR.submit {}.get() // the sync the app start ran (no provider then)
        Robolectric.setupContentProvider(RomUpdateProvider::class.java, RomUpdateProvider.AUTHORITY)
        assertEquals("1", GameSettingsConfigManager.getGameSettingsConfig().version) // bundled res/xml

        val xml = javaClass.getResource("/rus/hide_network_control.xml")!!.readText()
        // Version 2 is above the bundled version 1, so this xml should replace it.
        RomUpdateProvider.put("sys_gamespace_gamesettings", 2, xml)
        romConfigsUpdated("sys_other_config") // the receiver syncs only when the list names its config
        assertNull(prefs.getString("rus_gamesettings_xml", null))

        romConfigsUpdated("sys_other_config", "sys_gamespace_gamesettings")
        assertEquals(xml, prefs.getString("rus_gamesettings_xml", null))
        val config = GameSettingsConfigManager.getGameSettingsConfig()
        // Comparing pairs checks the version and that page's id list from the fetched xml in one
        // assertion.
        assertEquals("2" to listOf(2001), config.version to config.pageConfigs["performance_scheduling"])

        // An empty xml, even at a higher version, must leave the stored text and version 2 in
        // place.
        RomUpdateProvider.put("sys_gamespace_gamesettings", 3, "")
        romConfigsUpdated("sys_gamespace_gamesettings")
        assertEquals(xml, prefs.getString("rus_gamesettings_xml", null))
        assertEquals("2", GameSettingsConfigManager.getGameSettingsConfig().version)
    }
}
