/*
 * Mode 0 hides a GameDetailFragment's replay button and label and replays its animation; any other
 * mode does nothing.
 */
package com.coloros.gamesettings.fragment

import android.view.View

class DialogClickListener(
    private val target: Any?,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val self = target as GameDetailFragment
                self.replayButton?.visibility = View.GONE
                self.replayLabel?.visibility = View.GONE
                self.pagAnimation?.replay()
            }
        }
    }
}
