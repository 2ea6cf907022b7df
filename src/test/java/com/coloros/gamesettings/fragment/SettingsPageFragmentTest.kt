/*
 * Tests the settings page's main switch and its open-source row. openPage stores the agreement
 * flag before the activity starts and asserts that the switch mirrors it. tapDialogButton presses
 * a button of the latest AlertDialog and idles the looper so the button's handler has run.
 * Switching on stores the agreement directly, while switching off asks first. Only a confirmed off
 * clears both flags and finishes with RESULT_OK, and a cancelled off leaves the flags as they
 * were.
 */
package com.coloros.gamesettings.fragment

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.gamesettings.util.NavigationUtil
import com.coloros.gamesettings.R
import com.coloros.gamesettings.activity.OpenSourceStatementActivity
import com.coloros.gamesettings.activity.SettingsPageActivity
import com.coui.appcompat.preference.COUIJumpPreference
import com.coui.appcompat.preference.COUISwitchPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsPageFragmentTest {
    /**
     * A getter, so each use opens the current application's preferences.
     */
    private val prefs
        get() = RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE)

    private fun openPage(agreed: Boolean): Triple<SettingsPageActivity, SettingsPageFragment, COUISwitchPreference> {
        // Written before the activity is built, because the switch state is read during setup.
        prefs.edit().putBoolean("privacy_policy_state", agreed).commit()
        val activity = Robolectric.buildActivity(SettingsPageActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as SettingsPageFragment
        val switch = fragment.findPreference<COUISwitchPreference>("game_settings_enabled")!!
        assertEquals(agreed, switch.isChecked)
        return Triple(activity, fragment, switch)
    }

    private fun tapDialogButton(which: Int) {
        // The cast fails the test if the latest dialog is not an AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(which).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun switchingOnStoresTheAgreement() {
        val (_, _, switch) = openPage(agreed = false)
        switch.performClick()
        assertTrue(switch.isChecked)
        // The false defaults make these asserts fail unless the tap wrote true.
        assertTrue(prefs.getBoolean("privacy_policy_state", false))
        assertTrue(prefs.getBoolean("gs_settings_enable", false))
    }

    @Test
    fun confirmedOffClearsTheAgreementAndFinishesWithResultOk() {
        val (activity, _, switch) = openPage(agreed = true)
        // Off is asked first: the switch stays on until the dialog is confirmed.
        switch.performClick()
        assertTrue(switch.isChecked)
        tapDialogButton(AlertDialog.BUTTON_POSITIVE)

        assertFalse(switch.isChecked)
        // The true defaults prove that both keys were written as false, not merely left absent.
        assertFalse(prefs.getBoolean("privacy_policy_state", true))
        assertFalse(prefs.getBoolean("gs_settings_enable", true))
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun cancelledOffKeepsTheAgreementAndTheOpenSourceRowOpensItsPageOnce() {
        val (activity, fragment, switch) = openPage(agreed = true)
        switch.performClick()
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(switch.isChecked)
        assertTrue(prefs.getBoolean("privacy_policy_state", false))
        assertFalse(activity.isFinishing)

        // The clock advance and lastClickTime reset let the first tap through; the second tap then
        // falls inside the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        NavigationUtil.lastClickTime = 0
        val openSource = fragment.findPreference<COUIJumpPreference>("open_source_statement")!!
        openSource.performClick()
        assertEquals(OpenSourceStatementActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // A second tap inside the rapid-click window opens nothing more.
        openSource.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
