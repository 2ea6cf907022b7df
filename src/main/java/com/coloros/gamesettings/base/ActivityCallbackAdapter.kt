/*
 * One adapter object stands in for several callback interfaces, and each callback casts the
 * untyped owner to the type that interface expects before acting on it. The interface a caller
 * registers it for therefore decides which owner type must be passed, and a mismatched pairing
 * throws ClassCastException when the callback fires. ToolbarBaseActivity, for one, passes itself
 * here as its activity result callback.
 */
package com.coloros.gamesettings.base

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.preference.Preference
import app.gamesettings.util.SharedPrefs
import prefs.AceshotPrefs
import com.coloros.gamesettings.fragment.GameAccessoryFragment
import com.customer.feedback.sdk.FeedbackHelper
import com.customer.feedback.sdk.log.CustomerLogCallback
import com.customer.feedback.sdk.util.UploadListener
import com.oplus.drs.statistics.record.DrsRecorder
import com.oplus.drs.statistics.util.Supplier

class ActivityCallbackAdapter(val owner: Any) :
    ActivityResultCallback<ActivityResult>,
    Preference.OnPreferenceChangeListener,
    UploadListener,
    CustomerLogCallback,
    Supplier<Any?> {

    override fun get(): Any? {
        return DrsRecorder.extractClientIdError(owner as Exception)
    }

    override fun onActivityResult(result: ActivityResult) {
        val activity = owner as ToolbarBaseActivity
        // Only an OK result triggers the privacy check; a cancelled or other result leaves the
        // activity open whatever the stored flag says.
        if (result.resultCode == Activity.RESULT_OK) {
            // Read privacy status, if status is not true, finish the activity
            val hasAgreePrivacy = SharedPrefs.getBoolean(
                activity, "privacy_policy_state", false)
            if (!hasAgreePrivacy) {
                activity.finish()
            }
        }
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val fragment = owner as GameAccessoryFragment
        // A null or non-Boolean value rejects the change by returning false, so the preference
        // keeps its old value and nothing is written to either store.
        val enable = newValue as? Boolean ?: return false
        fragment.context?.let {
            SharedPrefs.putBoolean(it, "sp_accessory_light", enable)
        }
        // This write happens even when the fragment has no context and the first store was
        // skipped.
        AceshotPrefs.putBoolean("aceshot_motion_enable", enable)
        return true
    }

    override fun onUploaded(ret: Boolean) {
        FeedbackHelper.a(owner as FeedbackHelper.UploadListener, ret)
    }

    override fun startUploadCustomerLog() {
        FeedbackHelper.d(owner as FeedbackHelper.CustomerLogCallback)
    }
}
