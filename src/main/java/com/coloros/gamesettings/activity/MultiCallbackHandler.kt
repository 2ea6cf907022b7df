/*
 * One listener object serves several callback interfaces: toolbar menu clicks, preference changes,
 * feedback upload results and a DRS error supplier. Each callback casts owner to the type it
 * expects. Only get() branches on callbackType: type 4 treats owner as a JSONException, and any
 * other type treats it as a general Exception. The other callbacks ignore callbackType, so the
 * caller must pair each owner with the interface it registers this handler on.
 */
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
import com.customer.feedback.sdk.FeedbackHelper
import com.customer.feedback.sdk.feedbacka
import com.customer.feedback.sdk.util.UploadListener
import com.oplus.drs.statistics.record.DrsRecorder
import com.oplus.drs.statistics.util.Supplier
import org.json.JSONException

class MultiCallbackHandler(
    private val callbackType: Int,
    private val owner: Any
) : Toolbar.OnMenuItemClickListener, Preference.OnPreferenceChangeListener,
    UploadListener, feedbacka.feedbackb, Supplier<Any?> {
    override fun get(): Any? {
        return when (callbackType) {
            4 -> {
                DrsRecorder.parseEventBodyError((owner as JSONException))
            }
            else -> {
                DrsRecorder.handleCommonBeanError((owner as Exception))
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return (owner as GameSettingActivity).run {
            // A rapid repeat click is reported as handled, so no page opens and the menu does
            // nothing more with it.
            if (NavigationUtil.isRapidClick()) {
                return true
            }
            return when (item.itemId) {
                R.id.action_settings -> {
                    val intent = Intent(this, SettingsPageActivity::class.java)
                    // The page opens through the result launcher, so GameSettingActivity receives
                    // the RESULT_OK that SettingsPageActivity sets on finish.
                    resultLauncher.launch(intent)
                    true
                }
                else -> false
            }
        }
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        return (owner as GameAccessoryFragment).run {
            // A non-Boolean value rejects the change and writes nothing. A Boolean is stored in
            // both stores, but a detached fragment with no context gets only the AceshotPrefs
            // write.
            val checkboxValue = newValue as? Boolean
            if (checkboxValue != null) {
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

    override fun onResult(result: Boolean, msg: String?, code: Any?) {
        // code must be an Int or null, because any other type throws ClassCastException here.
        FeedbackHelper.Companion.c(owner as FeedbackHelper.DataCallBack, result, msg, code as Int?)
    }

    override fun onUploaded(result: Boolean) {
        FeedbackHelper.c(owner as FeedbackHelper.UploadListener, result)
    }
}
