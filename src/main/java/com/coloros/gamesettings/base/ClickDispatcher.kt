package com.coloros.gamesettings.base

import android.view.KeyEvent
import android.view.View
import com.coui.appcompat.input.COUILockScreenPwdInputLayout
import com.coui.appcompat.statement.COUIIndividualStatementDialog
import com.customer.feedback.sdk.activity.FeedbackActivity
import com.customer.feedback.sdk.widget.ContainerView
import dialog.CustomDialog

// Routes a click to the handler of the target selected by type
class ClickDispatcher(
    val target: KeyEvent.Callback,
    val type: Int
) : View.OnClickListener {
    /**
     * The target is cast to the class its type expects, so a mismatched pair throws
     * ClassCastException. Any type not listed below is handled as a CustomDialog.
     */
    override fun onClick(v: View) {
        when (type) {
            TYPE_TOOLBAR -> (target as FooterBaseActivity).finish()

            TYPE_FEEDBACK -> FeedbackActivity.d(target as FeedbackActivity, v)

            TYPE_FEEDBACK_ROOT -> ContainerView.a(target as ContainerView, v)

            TYPE_WARNING -> COUIIndividualStatementDialog.g(target as COUIIndividualStatementDialog, v)

            TYPE_PASSWORD -> COUILockScreenPwdInputLayout.b(target as COUILockScreenPwdInputLayout, v)

            else -> {
                val dialog = target as CustomDialog
                // The dismiss callback, when set, runs before the dialog is dismissed.
                dialog.dismissCallback?.feedbacka()
                dialog.dismiss()
            }
        }
    }

    /**
     * Type codes 0 to 4, each picking one branch of onClick.
     */
    companion object {
        private const val TYPE_TOOLBAR = 0
        private const val TYPE_PASSWORD = 1
        private const val TYPE_WARNING = 2
        private const val TYPE_FEEDBACK_ROOT = 4

        private const val TYPE_FEEDBACK = 3
    }
}
