/*
 * Turns the positive button of an alert dialog red once the dialog is shown.
 */
package com.coloros.gamesettings.fragment

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.coloros.gamesettings.R

class DialogButtonColorListener(private val dialog: AlertDialog?, private val context : Context):DialogInterface.OnShowListener {

    /**
     * This runs on show because AlertDialog buttons exist only after the dialog is shown. It uses
     * the held dialog rather than the callback argument and does nothing when that dialog is null.
     */
    override fun onShow(dialogInterface: DialogInterface?) {
        val button = dialog?.getButton(AlertDialog.BUTTON_POSITIVE)
        button?.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.dialog_positive_red
            )
        )
    }

}
