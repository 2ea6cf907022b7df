/*
 * Tests how the RUS config stored in preferences filters the home-page entries, and when the
 * bundled XML takes over. storeRusXml writes the XML and clears the config cache so that the next
 * read parses it. rusXml wraps the page groups together with one game address entry. A high
 * version filters the entries while keeping built-in order, and a low or truncated config falls
 * back to the bundled version and page configs.
 */
package com.coloros.gamesettings.manager

import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GameSettingManagerTest {
    @After
    fun clearCache() = GameSettingsConfigManager.clearCache()

    private fun storeRusXml(xml: String) {
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE)
            .edit().putString("rus_gamesettings_xml", xml).commit()
        GameSettingsConfigManager.clearCache()
    }

    private fun rusXml(version: String, groups: String) =
        """<game-settings-config version="$version" model="test"><item name="page_config">$groups</item>""" +
            """<item name="game_address"><entry name="game_165" packageName="com.example.game" label="Game" """ +
            """imageRes="" address="http://localhost/165"/></item></game-settings-config>"""

    @Test
    fun newerRusConfigFiltersTheHomeEntriesInBuiltInOrder() {
        storeRusXml(
            rusXml(
                "99999999",
                """<group name="general_capability"><page id="1003"/><page id="1002"/></group>""" +
                    """<group name="multi_experience"><page id="3004"/><page id="3001"/><page id="9999"/></group>"""
            )
        )
        val entries = GameSettingManager.getInstance().getConfigurationHashmap()

        // 1003/1004 exist only on the one brand, 4001 only with the joystick feature
        assertEquals(listOf(1002), entries["super_grid_preference"]!!.map { it.id })
        // The config lists 3004, 3001 and an unknown 9999, and the result is 3001, 3004: config
        // order is ignored and unknown ids are dropped.
        assertEquals(listOf(3001, 3004), entries["multi_exp_function"]!!.map { it.id })
        // no ids for a page: every built-in entry
        assertEquals(listOf(2001, 2002, 2003), entries["perf_sched_function"]!!.map { it.id })
        assertEquals(listOf(4002, 4003), entries["service_function"]!!.map { it.id })
        // The game_address item of the same stored config is parsed too.
        assertEquals("http://localhost/165", GameSettingsConfigManager.getGameAddressConfig("game_165")?.address)
    }

    @Test
    fun olderOrBrokenRusConfigGivesWayToTheBundledXml() {
        storeRusXml(rusXml("-1", """<group name="general_capability"><page id="1002"/></group>"""))
        // With a stored version of -1, the config read is the bundled one.
        val bundled = GameSettingsConfigManager.getGameSettingsConfig()
        assertNotEquals("-1", bundled.version)

        // This truncated XML cannot be parsed, so the bundled config is used again.
        storeRusXml("<game-settings-config version=")
        assertEquals(bundled.version, GameSettingsConfigManager.getGameSettingsConfig().version)
        assertEquals(bundled.pageConfigs, GameSettingsConfigManager.getGameSettingsConfig().pageConfigs)
    }
}
