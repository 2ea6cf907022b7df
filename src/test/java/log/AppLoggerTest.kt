/*
 * Robolectric tests for AppLogger and the LogService it writes through, read back from ShadowLog.
 * Before each test, setUp clears LogService's singleton, gives NavigationUtil the test application
 * and empties ShadowLog. Each switch test stores the log switch in Settings.System before calling
 * AppLogger.initLogSwitchObserver. With the switch on, the five levels reach android.util.Log in
 * order at their own priorities. With it off, only warn and error get through, and LogService's
 * own calls are dropped too. The last test checks that init(null) neither logs nor blocks a later
 * init.
 */
package log

import android.app.Application
import android.provider.Settings
import android.util.Log
import org.robolectric.RuntimeEnvironment
import app.gamesettings.util.NavigationUtil
import com.oplus.drs.base.log.LogService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** Issue 13: the app's logger writes through LogService, gated by the log switch. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppLoggerTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Sets LogService's private static logService field to null, so getInstance builds a
        // fresh, uninitialised service in each test. The STANDALONE line in the first test and the
        // second init in the last test depend on this.
        LogService::class.java.getDeclaredField("logService").apply { isAccessible = true }.set(null, null)
        NavigationUtil.appContext = app
        // Drops lines from earlier tests, so each assertion sees only this test's output.
        ShadowLog.clear()
    }

    /**
     * Gives (priority, message) pairs for one tag, in the order they were logged.
     */
    private fun lines(tag: String) = ShadowLog.getLogsForTag(tag).map { it.type to it.msg }

    @Test
    fun switchOnLinesReachAndroidLogAtTheirLevelThroughTheService() {
        // Written before the observer is set up, so the observer starts from the stored value 1.
        Settings.System.putInt(app.contentResolver, AppLogger.LOG_SWITCH_KEY, 1)
        AppLogger.initLogSwitchObserver()
        // Off the DRS channel the service says so at init and passes every line to android.util.Log.
        assertTrue(ShadowLog.getLogsForTag("DRS-LOG").any { it.msg.contains("STANDALONE") })

        AppLogger.v("T13", "v"); AppLogger.d("T13", "d"); AppLogger.i("T13", "i")
        AppLogger.w("T13", "w"); AppLogger.e("T13", "e")
        assertEquals(listOf(Log.VERBOSE to "v", Log.DEBUG to "d", Log.INFO to "i", Log.WARN to "w", Log.ERROR to "e"),
            lines("T13"))
        // Being off the DRS channel shows as isSupportHLog being false.
        assertTrue(LogService.getInstance().isSupportHLog.not())
    }

    @Test
    fun switchOffSilencesDebugInfoVerboseOnly() {
        Settings.System.putInt(app.contentResolver, AppLogger.LOG_SWITCH_KEY, 0)
        AppLogger.initLogSwitchObserver()
        AppLogger.v("T13", "v"); AppLogger.d("T13", "d"); AppLogger.i("T13", "i")
        AppLogger.w("T13", "w"); AppLogger.e("T13", "e", RuntimeException("x"))
        // The error call that carries a throwable still yields one entry, so the list is exactly
        // WARN then ERROR.
        assertEquals(listOf(Log.WARN, Log.ERROR), lines("T13").map { it.first })
        // The service itself is off too: a direct line is dropped.
        LogService.getInstance().d("T13", "direct")
        // The count stays at 2 from the five AppLogger calls, so the direct debug line never
        // reached the log.
        assertEquals(2, lines("T13").size)
    }

    @Test
    fun logServiceIgnoresNullContext() {
        LogService.getInstance().init(null)
        // A null context leaves no DRS-LOG line at all.
        assertTrue(ShadowLog.getLogsForTag("DRS-LOG").isEmpty())
        // Nothing was marked initialised: a real context still gets its init.
        LogService.getInstance().init(app)
        // This line appears only because setUp left a fresh singleton and init(null) did not mark
        // it initialised.
        assertTrue(ShadowLog.getLogsForTag("DRS-LOG").any { it.msg.contains("skip HLog init") })
    }
}
