/*
 * Routes a click to one of three owners chosen by actionType: 0 closes a GameDetailActivity, 1
 * toggles audio playback on an AudioEffectFragment, and 2 plays or stops a ContentDisplayLayout's
 * left animation view and updates its button and label. The owner is cast to the type its action
 * expects, so a mismatched pair throws ClassCastException on click.
 */
package com.coloros.gamesettings.activity

import android.view.View
import com.coloros.gamesettings.R
import com.coloros.gamesettings.fragment.AudioEffectFragment
import com.coloros.gamesettings.widget.ContentDisplayLayout

class ActionClickListener(
    private val actionType: Int,
    private val owner: Any
) : View.OnClickListener {
    override fun onClick(v: View) {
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
                // Clicks are ignored unless the layout is enabled, and a null layout counts as
                // disabled.
                if (leftRightLayout?.isEnabled != true) {
                    return
                }
                // A playing view is stopped and the button shows play; otherwise playback starts
                // and the button shows pause.
                if (leftPagView?.isPlaying == true) {
                    leftPagView?.stop()
                    playButton?.setImageResource(R.drawable.ic_vibration_play)
                    playLabel?.setText(R.string.content_play)
                } else {
                    ContentDisplayLayout.playIfReady(leftPagView, leftPagFile)
                    playButton?.setImageResource(R.drawable.ic_vibration_pause)
                    playLabel?.setText(R.string.content_pause)
                    // Only a user-started play is reported to the debouncer; stopping is not.
                    debouncer.onUserPlayStart(context)
                }
            }
            else -> Unit
        }
    }
}
