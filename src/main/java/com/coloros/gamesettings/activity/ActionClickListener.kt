package com.coloros.gamesettings.activity

import android.view.View
import com.coloros.gamesettings.R
import com.coloros.gamesettings.fragment.AudioEffectFragment
import com.coloros.gamesettings.widget.ContentDisplayLayout
import com.coui.appcompat.statement.COUIIndividualStatementDialog
import com.customer.feedback.sdk.activity.FeedbackActivity
import dialog.CustomDialog

/**
 * Dispatches on actionType; owner must be the type its branch casts to, or the cast throws
 * ClassCastException.
 */
class ActionClickListener(
    private val actionType: Int,
    private val owner: Any
) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any actionType outside 0 to 4 takes the CustomDialog branch.
        when (actionType) {
            0 -> (owner as GameDetailActivity).apply {
                finish()
            }
            1 -> (owner as AudioEffectFragment).apply {
                AudioEffectFragment.toggleAudioPlayback(
                    afterAnimation,
                    playAfterButton,
                    beforeAnimation,
                    playBeforeButton
                )
            }
            2 -> (owner as ContentDisplayLayout).apply {
                // A disabled layout ignores taps, leaving playback and the icon unchanged.
                if (!leftRightLayout.isEnabled) {
                    return
                }
                // Toggle: a playing view is stopped and shows the play icon; otherwise playback
                // starts and shows the pause icon.
                if (pagView?.isPlaying == true) {
                    pagView?.stop()
                    playIcon?.setImageResource(R.drawable.ic_vibration_play)
                } else {
                    ContentDisplayLayout.startPag(pagView, pagFile)
                    playIcon?.setImageResource(R.drawable.ic_vibration_pause)
                    // The debouncer hears only about user-started playback.
                    debouncer.onUserPlayStart(context)
                }
            }
            3 -> (owner as COUIIndividualStatementDialog).apply {
                COUIIndividualStatementDialog.f(this, v)
            }
            4 -> (owner as FeedbackActivity).apply {
                FeedbackActivity.a(this, v)
            }
            else -> (owner as CustomDialog).apply {
                // The callback runs before the dialog is dismissed.
                callback?.feedbacka()
                dismiss()
            }
        }
    }
}
