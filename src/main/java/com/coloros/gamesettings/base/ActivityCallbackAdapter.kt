package com.coloros.gamesettings.base

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.preference.Preference
import app.gamesettings.util.SharedPrefs
import prefs.AceshotPrefs
import com.coloros.gamesettings.fragment.GameAccessoryFragment

/**
 * Each callback casts owner to a different type, so an instance can serve only the interface
 * matching its owner; any other call throws ClassCastException.
 */
class ActivityCallbackAdapter(val owner: Any) :
    ActivityResultCallback<ActivityResult>,
    Preference.OnPreferenceChangeListener {

    override fun onActivityResult(result: ActivityResult) {
        val activity = owner as ToolbarBaseActivity
        // Only RESULT_OK is checked; other result codes leave the activity open.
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
        // A non-Boolean value rejects the change and stores nothing.
        val enable = newValue as? Boolean ?: return false
        // Without a context the local preference is skipped, but the motion flag is still written
        // and true returned.
        fragment.context?.let {
            SharedPrefs.putBoolean(it, "sp_accessory_light", enable)
        }
        AceshotPrefs.putBoolean("aceshot_motion_enable", enable)
        return true
    }
}
