/*
 * Tests MiddlePageActivity as a router. Each test builds it with an action and optional extras,
 * then reads the next started activity from the application shadow and counts the AceshotPrefs
 * lines with clicksReported. Until the privacy flag is stored, a COUIUserStatementDialog is shown
 * and nothing starts. Agreeing stores the flag, routes and finishes; declining finishes with
 * nothing started. Known actions open this app's own pages by component with the caller's extras
 * copied, or open outside targets by package, action or component. An unknown action finishes
 * without routing or reporting.
 */
package com.coloros.gamesettings.activity

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.widget.Button
import app.gamesettings.util.SharedPrefs
import com.coloros.gamesettings.base.TabViewPagerActivity
import com.coui.appcompat.statement.COUIUserStatementDialog
import com.customer.feedback.sdk.activity.FeedbackActivity
import log.AppLogger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MiddlePageActivityTest {
    /**
     * A getter, so each use reads the application of the test that is running instead of one
     * captured when the class was built.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Click reports are checked only through log lines, so logging is switched on and earlier
        // lines are cleared before each test.
        AppLogger.isLogEnabled = true
        ShadowLog.clear()
    }

    /**
     * Stores the same preference that the dialog's positive button writes, so a test can skip the
     * dialog.
     */
    private fun agreed() = SharedPrefs.putBoolean(app, "privacy_policy_state", true)

    /**
     * Builds and fully starts the activity with the given intent; extras runs on the intent before
     * the launch.
     */
    private fun route(action: String?, extras: Intent.() -> Unit = {}): MiddlePageActivity {
        val intent = Intent(app, MiddlePageActivity::class.java).setAction(action).apply(extras)
        return Robolectric.buildActivity(MiddlePageActivity::class.java, intent).setup().get()
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call sees the next launch, and
     * null once none is left.
     */
    private fun started(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * The space after the id keeps a longer id that starts with the same digits from being
     * counted.
     */
    private fun clicksReported(pageId: Int) =
        ShadowLog.getLogsForTag("AceshotPrefs").count { it.msg.startsWith("reportPageClick: $pageId ") }

    @Test
    fun agreementIsAskedOnceThenRemembered() {
        // First launch without the flag: the dialog must be showing and no activity may have
        // started yet.
        val first = route("com.coloros.gamesettings.action.GAME_SERVICE")
        val dialog = ShadowDialog.getLatestDialog() as COUIUserStatementDialog
        assertTrue(dialog.isShowing)
        assertNull(started())

        // button1 is the dialog's positive button.
        dialog.findViewById<Button>(android.R.id.button1)!!.performClick()
        assertTrue(SharedPrefs.getBoolean(app, "privacy_policy_state", false))
        assertEquals(GameCapabilityActivity::class.java.name, started()!!.component!!.className)
        assertTrue(first.isFinishing)
        assertEquals(1, clicksReported(1001))

        // Clears the dialog record, so a null latest dialog on the second route proves that no
        // dialog was shown.
        ShadowDialog.reset()
        route("com.coloros.gamesettings.action.GAME_SERVICE")
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(GameCapabilityActivity::class.java.name, started()!!.component!!.className)
    }

    @Test
    fun declinedAgreementStartsNothing() {
        // After routing, the test clicks the dialog's negative button (button2).
        val page = route("com.coloros.gamesettings.action.FOUR_VIB")
        (ShadowDialog.getLatestDialog() as COUIUserStatementDialog).findViewById<Button>(android.R.id.button2)!!.performClick()
        assertNull(started())
        assertTrue(page.isFinishing)
        // Declining must not store the flag, and no click is reported for 3003.
        assertFalse(SharedPrefs.getBoolean(app, "privacy_policy_state", false))
        assertEquals(0, clicksReported(3003))
    }

    @Test
    fun ownPagesOpenByComponentWithCallerExtras() {
        agreed()
        // The caller's "from" extra must reach the forwarded intent, and the router adds
        // key_from_game_settings = 1.
        route("com.coloros.gamesettings.action.FOUR_VIB") { putExtra("from", "card") }
        val fourVib = started()!!
        assertEquals(FourVibActivity::class.java.name, fourVib.component!!.className)
        assertEquals("card", fourVib.getStringExtra("from"))
        assertEquals(1, fourVib.getIntExtra("key_from_game_settings", 0))

        // Each launch gets its own copy: a later launch does not carry the earlier one's extras.
        route("com.coloros.gamesettings.action.FOUR_VIB")
        assertFalse(started()!!.hasExtra("from"))

        // The page's own action is kept.
        route("com.coloros.gamesettings.action.EXP_FIELD_LOL") { putExtra("GAME_TYPE", 4002002) }
        // The intent to GameDetailActivity keeps the page's own action and the GAME_TYPE extra.
        started()!!.let {
            assertEquals(GameDetailActivity::class.java.name, it.component!!.className)
            assertEquals("com.coloros.gamesettings.action.EXP_FIELD_LOL", it.action)
            assertEquals(4002002, it.getIntExtra("GAME_TYPE", 0))
        }

        // AUDIO_EQUALIZER goes to TabViewPagerActivity with its action kept, and
        // TabViewPagerActivity reads that action to choose its tabs.
        route("com.coloros.gamesettings.action.AUDIO_EQUALIZER")
        started()!!.let {
            assertEquals(TabViewPagerActivity::class.java.name, it.component!!.className)
            assertEquals("com.coloros.gamesettings.action.AUDIO_EQUALIZER", it.action)
        }
    }

    @Test
    fun outsideTargetsOpenByPackageActionOrComponent() {
        agreed()
        // This outside target becomes an ACTION_VIEW intent with a deep-link uri and a fixed
        // package, and must carry both the NEW_TASK and the CLEAR_TOP flag.
        route("com.coloros.gamesettings.action.GAME_ASSISTANT")
        started()!!.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("games://assistant/dkt/space/m", it.dataString)
            assertEquals("com.oplus.games", it.`package`)
            assertTrue(it.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0 && it.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
        }

        // Registers a settings activity with a matching filter in the DEFAULT category, so the
        // GAME_ARCHITECTURE action resolves to that package.
        val pm = shadowOf(app.packageManager)
        val settings = ComponentName("com.android.settings", "com.android.settings.GameArchitecture")
        pm.addActivityIfNotPresent(settings)
        pm.addIntentFilterForActivity(settings, IntentFilter("oplus.intent.action.settings.GAME_ARCHITECTURE").apply { addCategory(Intent.CATEGORY_DEFAULT) })
        route("com.coloros.gamesettings.action.GAME_ARCHITECTURE")
        started()!!.let {
            assertEquals("oplus.intent.action.settings.GAME_ARCHITECTURE", it.action)
            assertEquals("com.android.settings", it.`package`)
        }
    }

    @Test
    fun reportIsSkippedWhenTheNavigationReportedIt() {
        agreed()
        // With extra_navigation_click_reported set to true, the router still starts the page but
        // writes no report for 3004.
        route("com.coloros.gamesettings.action.SCREEN_LIGHT") { putExtra("extra_navigation_click_reported", true) }
        assertEquals(ScreenLightActivity::class.java.name, started()!!.component!!.className)
        assertEquals(0, clicksReported(3004))
    }

    @Test
    fun unknownActionStartsNothing() {
        agreed()
        val page = route("com.coloros.gamesettings.action.NOPE")
        assertNull(started())
        assertTrue(page.isFinishing)
        // Counts every reportPageClick line, whatever the id.
        assertEquals(0, ShadowLog.getLogsForTag("AceshotPrefs").count { it.msg.startsWith("reportPageClick") })
    }

    @Test
    fun helpOpensTheFeedbackScreen() {
        agreed()
        route("com.coloros.gamesettings.action.HELP")
        // HELP opens the feedback SDK's activity and reports click 4003.
        assertEquals(FeedbackActivity::class.java.name, started()!!.component!!.className)
        assertEquals(1, clicksReported(4003))
    }
}
