package com.coloros.gamesettings.fragment

import android.view.View
import com.coui.appcompat.statement.COUIIndividualStatementDialog
import com.coui.appcompat.statement.COUIUserStatementDialog
import com.customer.feedback.sdk.activity.FeedbackActivity

/**
 * Behaviour depends on mode, and target must be of the matching type or the cast throws. Mode 0
 * hides the replay button and then replays the animation.
 */
class DialogClickListener(
    private val target: Any?,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val self = target as GameDetailFragment
                self.replayButton?.visibility = View.GONE
                self.pagAnimation?.replay()
            }

            1 -> COUIIndividualStatementDialog.d(
                target as COUIIndividualStatementDialog,
                v
            )

            2 -> COUIUserStatementDialog.c(
                target as COUIUserStatementDialog,
                v
            )

            else -> FeedbackActivity.c(target as FeedbackActivity, v)
        }
    }
}
