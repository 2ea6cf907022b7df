/*
 * Runs each test in a FreshProcessApplication, which clears process-wide state left by earlier
 * tests before the real startup runs. The first test checks what startup leaves behind: the
 * navigation context, the RUS receiver registered for its action, and the feedback upload
 * listener. The other tests drive GameCapabilityActivity through its lifecycle and read
 * PageStayTracker.sessionStack together with the AceshotPrefs stay reports. A tracked page is
 * pushed on setup and popped with one report when the app leaves the foreground, also after
 * recreate. A page covered by another stays on the stack until it finishes.
 */
package com.coloros.gamesettings.app

import app.gamesettings.util.NavigationUtil
import app.pagetrack.PageStayTracker
import app.upload.UploadLogger
import com.coloros.gamesettings.BaseApplication
import com.coloros.gamesettings.activity.GameCapabilityActivity
import com.coloros.gamesettings.activity.OpenSourceStatementActivity
import com.coloros.gamesettings.manager.RUSBroadCastReceiver
import com.customer.feedback.sdk.FeedbackHelper
import log.AppLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import prefs.AceshotPrefs

/** The app as a fresh process: the receiver's process-wide "registered" flag starts cleared. */
class FreshProcessApplication : BaseApplication() {
    override fun onCreate() {
        // isRegistered is private to the receiver object, so it is reset through reflection; this
        // way the registration that the first test checks happens during each test's own startup.
        RUSBroadCastReceiver::class.java.getDeclaredField("isRegistered").apply { isAccessible = true }
            .setBoolean(RUSBroadCastReceiver, false)
        // The tracker's collections live on an object for the whole JVM, so without this, sessions
        // from earlier tests would still be there.
        PageStayTracker.sessionStack.clear()
        PageStayTracker.pendingSessions.clear()
        // Runs after the reset, so startup begins from empty state.
        super.onCreate()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = FreshProcessApplication::class)
class AppStartTest {
    @Before
    fun logs() {
        AppLogger.isLogEnabled = true
        ShadowLog.clear()
    }

    /**
     * The space after the id keeps a longer id that starts with the same digits from being
     * counted.
     */
    private fun stayReports(pageId: Int) =
        ShadowLog.getLogsForTag("AceshotPrefs").count { it.msg.startsWith("reportPageStay: $pageId ") }

    @Test
    fun applicationStartRunsItsSteps() {
        val app = RuntimeEnvironment.getApplication()
        // assertSame requires the very application object, not some other context.
        assertSame(app, NavigationUtil.appContext)
        assertTrue(shadowOf(app).registeredReceivers.any {
            it.broadcastReceiver === RUSBroadCastReceiver && it.intentFilter.hasAction(RUSBroadCastReceiver.ACTION_NAME)
        })
        assertTrue(FeedbackHelper.getUploadListener() is UploadLogger)
    }

    @Test
    fun trackedPageIsTimedAndReportedWhenTheAppLeavesTheForeground() {
        val page = Robolectric.buildActivity(GameCapabilityActivity::class.java).setup()
        // Setup records 1001 both as the last page id and as the top session.
        assertEquals(1001, AceshotPrefs.lastPageId)
        assertEquals(1001, PageStayTracker.sessionStack.last().pageId)

        page.pause().stop()
        // Stopping with no other page in front ends the session, leaving the stack empty with one
        // stay report.
        assertTrue(PageStayTracker.sessionStack.isEmpty())
        assertEquals(1, stayReports(1001))

        // The destroy that follows finds nothing left to report.
        page.destroy()
        // The count stays at 1, so destroy does not report the page a second time.
        assertEquals(1, stayReports(1001))
    }

    @Test
    fun rotatedPageIsStillReportedWhenTheAppLeavesTheForeground() {
        // recreate destroys and rebuilds the activity, and the new instance must still leave no
        // session behind when it goes to the background.
        val page = Robolectric.buildActivity(GameCapabilityActivity::class.java).setup().recreate()
        page.pause().stop()
        assertTrue(PageStayTracker.sessionStack.isEmpty())
    }

    @Test
    fun pageUnderAnotherStaysOnTheStackUntilItFinishes() {
        val first = Robolectric.buildActivity(GameCapabilityActivity::class.java).setup()
        // Pausing the first page as when another page opens over it.
        first.pause()
        // An untracked page neither pushes nor pops.
        Robolectric.buildActivity(OpenSourceStatementActivity::class.java).setup()
        assertEquals(listOf(1001), PageStayTracker.sessionStack.map { it.pageId })
        // The covered session stays on the stack, but it has no foreground start time.
        assertNull(PageStayTracker.sessionStack.last().foregroundStartMs)

        // The page returns to the front, finishes and pauses; the session must then be popped with
        // one report, without waiting for stop.
        first.resume()
        first.get().finish()
        first.pause()
        assertTrue(PageStayTracker.sessionStack.isEmpty())
        assertEquals(1, stayReports(1001))
    }
}
