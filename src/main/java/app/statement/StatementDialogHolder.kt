/*
 * Shows the user-statement dialog unless agreement is already saved, and keeps the shown dialog so
 * it can be dismissed later. Agreement is the boolean "privacy_policy_state" in SharedPrefs,
 * written by setUserAgreePrivacy or by the listener when the agree button is pressed.
 */
package app.statement

import android.app.Activity
import android.content.Context
import app.gamesettings.util.SharedPrefs
import com.coloros.gamesettings.R
import com.coui.appcompat.statement.COUIUserStatementDialog

internal class StatementDialogHolder {
    var dialog: COUIUserStatementDialog? = null

    /** Calls back true at once when the user already agreed; otherwise shows the agreement dialog. */
    fun requestShowUserAgreementDialog(activity: Activity, onResult: (Boolean) -> Unit) {
        if (SharedPrefs.getBoolean(activity, "privacy_policy_state", false)) {
            onResult(true)
            return
        }
        val dlg = COUIUserStatementDialog(activity)
        dlg.setTitleText(activity.getString(R.string.gs_user_statement_title))
        dlg.setStatement(activity.getString(R.string.gs_user_statement_content))
        dlg.setBottomButtonText(activity.getString(R.string.gs_user_statement_agree))
        dlg.setExitButtonText(activity.getString(R.string.gs_user_statement_exit))
        // The listener gets this holder, the callback and the dialog; agree saves the flag and
        // reports true, exit reports false.
        dlg.setOnButtonClickListener(StatementDialogListener(this, activity, onResult, dlg))
        dialog = dlg
        dlg.show()
    }

    fun destroyUserAgreementDialog() {
        // Dismisses only a showing dialog, and drops the reference in either case.
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }

    fun setUserAgreePrivacy(context: Context, agreed: Boolean) {
        SharedPrefs.putBoolean(context, "privacy_policy_state", agreed)
    }
}
