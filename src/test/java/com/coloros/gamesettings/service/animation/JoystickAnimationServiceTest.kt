/*
 * Starts the joystick-connection animation service under Robolectric and checks what it plays,
 * whether its overlay window is gone afterwards, and how often it asks to end the process. Each
 * test writes or removes the blacklist file, starts the service with an intent action, and then
 * advances the main looper in steps until the refused exit is counted or a deadline passes. The
 * results compared are the overlay views seen along the way and the PAG and audio end messages
 * logged under one tag. The exit count is static and shared, so ExitGuard is installed before each
 * test and removed after it.
 */
package com.coloros.gamesettings.service.animation

import android.content.Intent
import android.os.Looper
import android.view.WindowManager
import app.gamesettings.util.BlacklistLoader
import app.gamesettings.util.GamespaceBlacklistConfig
import app.gamesettings.util.SharedPrefs
import com.coloros.gamesettings.service.ExitGuard
import com.oplus.cust.OplusCfgFilePolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class JoystickAnimationServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private var overlaySeen = false

    @Before
    fun setUp() {
        ExitGuard.install()
        // audio.ogg plays for one second in the media player stand-in
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        blacklist(null)
    }

    @After
    fun tearDown() = ExitGuard.remove()

    /** Serves sys_gamespace_function.json with [list] as the betop joystick blacklist (none: no file). */
    private fun blacklist(list: String?) {
        // Each call makes a fresh temporary root, so no config file from an earlier test is read.
        val root = Files.createTempDirectory("cfg").toFile()
        if (list != null) {
            File(root, "etc/extension").apply { mkdirs() }.resolve("sys_gamespace_function.json")
                .writeText("""{"game_betop_joystick_pkg_black_list":$list}""")
        }
        // The config-root property points at the temporary directory, so the loader sees this
        // file, or no file at all when list is null.
        android.os.SystemProperties.set(OplusCfgFilePolicy.ROOTS_PROPERTY, root.path)
        // Waits for an empty task on the loader's executor, so work queued there earlier has had
        // its turn before the cache is cleared.
        BlacklistLoader.loadExecutor.submit {}.get()
        // Clears the cached value under the same lock the config class uses, so the next lookup
        // reads the new file instead of an answer cached by an earlier test.
        synchronized(GamespaceBlacklistConfig.lock) { GamespaceBlacklistConfig.cachedBlacklistAll = null }
    }

    /** Starts the service with [action] and runs it (animations take their time) until it exits. */
    private fun start(action: String, waitMs: Long = 10_000) {
        val service = Robolectric.buildService(JoystickAnimationService::class.java,
            Intent(action).putExtra("gameAnimatorName", "animation.pag")).create().startCommand(0, 1).get()
        val wm = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(WindowManager::class.java))
        val end = System.currentTimeMillis() + waitMs
        // The loop stops at the first refused exit, so a normal run counts 0 or 1 exits; the
        // deadline caps a run that never exits at waitMs.
        while (ExitGuard.exits == 0 && System.currentTimeMillis() < end) {
            try {
                // Each round moves the looper clock 100 ms, which advances animations and delayed
                // posts; the refused exit comes out of the posted task as a SecurityException.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            } catch (e: SecurityException) {
                // the refused exit
            }
            // The overlay is sampled every round because it is added and removed within the run;
            // one sighting is enough to set the flag.
            overlaySeen = overlaySeen || wm.views.isNotEmpty()
            Thread.sleep(10)
        }
        // This is checked even when the loop ends by timeout.
        assertTrue("overlay removed", wm.views.isEmpty())
    }

    /**
     * Only the two end messages count, and duplicates are kept, so lightOff can require exactly
     * one audio end.
     */
    private fun ended() = ShadowLog.getLogsForTag("GameAnimationManager").map { it.msg }
        .filter { it == "PAG animation ended" || it == "Audio animation ended" }

    @Test
    fun bothSwitchesOn_playsLightAndSoundToTheEndThenCleansUpAndExits() {
        start("GAME_BETOP_JOYSTICK_CONNECTED")
        assertTrue(overlaySeen)
        // Compared as sets: both animations must end, in either order.
        assertEquals(setOf("PAG animation ended", "Audio animation ended"), ended().toSet())
        assertEquals(1, ExitGuard.exits)
    }

    @Test
    fun lightOff_playsOnlyTheSound() {
        SharedPrefs.putBoolean(app, "sp_accessory_light", false)
        start("GAME_BETOP_JOYSTICK_CONNECTED")
        // With the light preference false, no overlay window is ever added.
        assertTrue(!overlaySeen)
        assertEquals(listOf("Audio animation ended"), ended())
        assertEquals(1, ExitGuard.exits)
    }

    @Test
    fun blacklistAll_playsNothingAndExits() {
        blacklist("""["ALL"]""")
        start("GAME_BETOP_JOYSTICK_CONNECTED")
        // With the "ALL" blacklist, neither animation starts, yet the service still asks to exit
        // once.
        assertTrue(!overlaySeen && ended().isEmpty())
        assertEquals(1, ExitGuard.exits)
    }

    @Test
    fun anotherAction_isIgnored() {
        start("SOME_OTHER_ACTION", waitMs = 1_000)
        assertTrue(!overlaySeen && ended().isEmpty())
        // For an unknown action the service never asks to exit, so the loop runs its full
        // one-second wait.
        assertEquals(0, ExitGuard.exits)
    }
}
