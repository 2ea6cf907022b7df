/*
 * Handles the two buttons of the user-statement dialog. Exit reports false and dismisses. Agree
 * first saves privacy_policy_state as true, then reports true and dismisses. With a null callback,
 * only the saving and dismissal take place.
 */
package app.statement

import android.content.Context
import app.gamesettings.util.SharedPrefs
import com.coui.appcompat.statement.COUIUserStatementDialog

internal class StatementDialogListener(
    private val statementHolder: StatementDialogHolder,
    private val context: Context,
    private val onUserStatementAction: ((Boolean) -> Unit)?,
    val userStatementDialog: COUIUserStatementDialog
) : COUIUserStatementDialog.OnButtonClickListener {

    override fun onExitButtonClick() {
        onUserStatementAction?.invoke(false)
        userStatementDialog.dismiss()
    }

    override fun onBottomButtonClick() {
        SharedPrefs.putBoolean(context, "privacy_policy_state", true)
        onUserStatementAction?.invoke(true)
        userStatementDialog.dismiss(false)
    }
}
