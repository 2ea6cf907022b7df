/*
 * Hosts the settings fragment and reports whether the privacy policy state changed while the page
 * was open. It snapshots the stored value on creation, keeps that snapshot across recreation in
 * the saved state, and compares it with the current value on finish.
 */
package com.coloros.gamesettings.activity

import android.os.Bundle
import app.gamesettings.util.SharedPrefs
import com.coloros.gamesettings.R
import com.coloros.gamesettings.base.ToolbarBaseActivity
import com.coloros.gamesettings.fragment.SettingsPageFragment

class SettingsPageActivity : ToolbarBaseActivity() {
    private var initialPrivacyState: Boolean? = null

    override fun getPageTitle(): String {
        return getString(R.string.settings_page_title)
    }

    override fun finish() {
        if (initialPrivacyState != SharedPrefs.getBoolean(
                this,
                "privacy_policy_state",
                false
            )
        ) {
            // For example, the page opens with false and the user accepts, so the stored value is
            // now true. The mismatch returns RESULT_OK, and with no change the result stays unset.
            setResult(RESULT_OK)
        }
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The fragment manager restores the fragment after recreation, so replacing it again would
        // discard the restored one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, SettingsPageFragment())
                .commit()
        }

        // Read on the first creation; a recreated page keeps the snapshot it saved, so the
        // comparison covers every change since the user opened the page.
        initialPrivacyState = savedInstanceState?.getBoolean("initial_privacy_state") ?: SharedPrefs.getBoolean(
            this,
            "privacy_policy_state",
            false
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        initialPrivacyState?.let { outState.putBoolean("initial_privacy_state", it) }
    }
}
