package com.coloros.gamesettings.activity

import android.content.Intent
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.preference.Preference
import app.gamesettings.util.NavigationUtil
import app.gamesettings.util.SharedPrefs
import prefs.AceshotPrefs
import com.coloros.gamesettings.R
import com.coloros.gamesettings.fragment.GameAccessoryFragment

/**
 * Several callback interfaces share one class. Every method casts owner to its own type, so a
 * mismatch throws ClassCastException.
 */
class MultiCallbackHandler(
    private val callbackType: Int,
    private val owner: Any
) : Toolbar.OnMenuItemClickListener, Preference.OnPreferenceChangeListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return (owner as GameSettingActivity).run {
            // Rapid repeat clicks are reported as handled, so nothing else acts on them.
            if (NavigationUtil.isRapidClick()) {
                return true
            }
            return when (item.itemId) {
                R.id.action_settings -> {
                    val intent = Intent(this, SettingsPageActivity::class.java)
                    // Launched through resultLauncher so RESULT_OK from SettingsPageActivity, sent
                    // when the privacy state changed, comes back here.
                    resultLauncher.launch(intent)
                    true
                }
                else -> false
            }
        }
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        return (owner as GameAccessoryFragment).run {
            // Null or non-Boolean values return false, which leaves the preference unchanged.
            val checkboxValue = newValue as? Boolean
            if (checkboxValue != null) {
                // Without a context only the AceshotPrefs key is written.
                context?.let { context ->
                    SharedPrefs.putBoolean(context, "sp_accessory_sound", checkboxValue)
                }
                AceshotPrefs.putBoolean("gs_resource_update_enable",
                    checkboxValue
                )
                true
            } else {
                false
            }
        }
    }
}
