/*
 * Handles the settings master switch. Turning it on records privacy consent and saves
 * gs_settings_enable as true at once. Turning it off only opens a confirmation dialog, and its
 * positive button carries out the switch-off through PrivacyDisableClickListener.
 */
package com.coloros.gamesettings.fragment

import android.view.LayoutInflater

import androidx.preference.Preference

import prefs.AceshotPrefs
import com.coloros.gamesettings.R
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.coui.appcompat.preference.COUISwitchPreference

class GameSwitchChangeListener (
private val fragment :SettingsPageFragment,
private val preference :COUISwitchPreference
) : Preference.OnPreferenceChangeListener {

    override fun onPreferenceChange(changedPreference: Preference, newValue: Any?): Boolean {
        var action = false
        // Only a Boolean true counts as on; null or any other value takes the off path.
        if (newValue == true) {
            action = true
            fragment.context?.let { fragment.userAgreeDialogHelper.setUserAgreePrivacy(it, true) }
            AceshotPrefs.putBoolean("gs_settings_enable", true)
        } else {
            val context = fragment.context
            context?.let {
                val contentView = LayoutInflater.from(it)
                    .inflate(R.layout.dialog_game_enable_bottom, null)
                val builder = COUIAlertDialogBuilder(it)
                builder.setView(contentView)
                builder.setNegativeButton(R.string.gs_accessories_cancel, DismissListener())
                builder.setPositiveButton(
                    R.string.dialog_game_close,
                    PrivacyDisableClickListener(preference, fragment, builder)
                )
                val dialog = builder.create()
                // The listener is set before show so the positive button is recoloured when it
                // first appears.
                dialog.setOnShowListener(DialogButtonColorListener(dialog, it))
                dialog.show()
            }
        }
        // Returning false rejects the change, so the switch stays on while the dialog is open. It
        // also stays on if the user cancels or the fragment has no context.
        return action
    }

}
