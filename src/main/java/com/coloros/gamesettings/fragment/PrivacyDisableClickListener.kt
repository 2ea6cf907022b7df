/*
 * Confirms switching off: it unchecks the switch, withdraws privacy consent in both the helper and
 * the feedback SDK, closes the dialog, finishes the activity and saves gs_settings_enable as
 * false.
 */
package com.coloros.gamesettings.fragment

import android.content.DialogInterface

import prefs.AceshotPrefs
import com.coui.appcompat.dialog.COUIAlertDialogBuilder
import com.coui.appcompat.preference.COUISwitchPreference
import com.customer.feedback.sdk.FeedbackHelper

/**
 * 关闭开关的点击监听器
 *
 */
class PrivacyDisableClickListener (
    private val switchPreference : COUISwitchPreference,
    private val fragment: SettingsPageFragment,
    private val builder : COUIAlertDialogBuilder
) : DialogInterface.OnClickListener{

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The switch is set here directly because GameSwitchChangeListener rejected the original
        // change.
        switchPreference.isChecked = false
        builder.getContext()
            .let {
                fragment.userAgreeDialogHelper.setUserAgreePrivacy(
                    fragment.requireContext(),
                    false
                )
                FeedbackHelper.clearPrivacyBehaviorAgree(it)
            }
        dialog?.dismiss()
        // requireActivity and requireContext throw if the fragment is detached; finish only
        // requests closing, so the preference write below still runs.
        fragment.requireActivity().finish()
        AceshotPrefs.putBoolean("gs_settings_enable", false)
    }

}
