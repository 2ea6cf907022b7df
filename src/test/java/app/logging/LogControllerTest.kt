/*
 * Exercises LogController under Robolectric and reads its output through ShadowLog. A warning must
 * appear once, at Log.WARN, under the tag with the "HLog-" prefix. A debug line holding a URL must
 * print with everything after the host replaced by "***", both for a printer owned by a controller
 * and for one with no owner. reportStatistics must turn a TaskStatisicsBean into an "event_log"
 * event of the TrackApi instance, with the bean's fields under fixed keys and the app's package
 * name added. The controller() helper wires the context and a LogPrinter that points back at the
 * controller, with forceEnabled set to true.
 */
package app.logging

import android.app.Application
import android.content.pm.ApplicationInfo
import android.util.Log
import org.robolectric.RuntimeEnvironment
import app.util.LogPrinter
import app.util.SystemAppChecker
import com.heytap.log.nx.obus.StatisticsContext
import com.heytap.log.nx.obus.StatisticsManager
import com.heytap.log.nx.obus.TaskStatisicsBean
import com.oplus.nearx.track.TrackApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

/** Issue 13: LogController's levels and its statistics report into the track SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LogControllerTest {

    private val app: Application = RuntimeEnvironment.getApplication()

    private fun controller() = LogController().apply {
        forceEnabled = true
        context = app
        // The printer gets its controller as owner; the URL test also builds a printer with a null
        // owner.
        logger = LogPrinter(this)
    }

    @Test
    fun aLevelPrintsAtItsOwnLevel() {
        // Clears lines logged earlier, so the assertion below sees only what this call writes.
        ShadowLog.clear()
        controller().logWarn("Lvl", "w")
        // Comparing the whole list requires exactly one line at WARN: a line printed twice or
        // mapped to another priority fails the check.
        assertEquals(listOf(Log.WARN), ShadowLog.getLogsForTag("HLog-Lvl").map { it.type })
    }

    @Test
    fun debugLineWithAUrlIsMaskedOnAnEnabledPrinterWithOrWithoutOwner() {
        // Marks the shared application debuggable before the two unforced controllers log; the
        // flag stays set on that application for the rest of this test.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        // SystemAppChecker gets the application here, before any logging below.
        SystemAppChecker.setContext(app)
        ShadowLog.clear()
        // The first controller has a context, while the second printer has no owner at all; both
        // debug lines must still be printed and masked.
        LogController().apply { context = app; logger = LogPrinter(this) }.logDebug("Url", "get http://h/a?k=1")
        LogController().apply { logger = LogPrinter(null) }.logDebug("Url", "get http://h/b")
        assertEquals(listOf("get http://h/***", "get http://h/***"),
            ShadowLog.getLogsForTag("HLog-Url").map { it.msg.substringAfter("]") })
    }

    @Test
    fun taskStatisticsReachTheTrackSdkWithTheBeanFields() {
        ShadowLog.clear()
        val c = controller()
        // Attaches a StatisticsManager built over the same controller and a StatisticsContext that
        // carries the application, so that reportStatistics has something to forward to.
        c.statsReporter = StatisticsManager(c, StatisticsContext(StatisticsContext.Builder().apply { context = app }))
        c.reportStatistics(app, "sdk_report_task",
            TaskStatisicsBean(7_000_000_001L, "biz", "up.zip", -110, "http 500", 42L, 3))

        // Takes the newest event recorded by the TrackApi instance for this id, so any earlier
        // event in the list does not matter.
        val event = TrackApi.getInstance(126900L).events.last()
        assertEquals("event_log", event.type)
        assertEquals("sdk_report_task", event.id)
        // 7_000_000_001 does not fit an Int, so this check fails if the id is narrowed on its way
        // into the event.
        assertEquals(7_000_000_001L, event.fields["track_id"])
        assertEquals("biz", event.fields["h_business"])
        assertEquals(-110, event.fields["h_error_code"])
        assertEquals("http 500", event.fields["h_error_msg"])
        assertEquals(42L, event.fields["h_file_size"])
        // track_pkg is not a field of the bean; the test expects it to be the package of the
        // application given to StatisticsContext.
        assertEquals(app.packageName, event.fields["track_pkg"])
        // A good init logs no "library not integrated" error.
        assertTrue(ShadowLog.getLogsForTag("StatisticsManager").none { it.type == Log.ERROR })
    }
}
