/*
 * Follows PAG playback for a ContentDisplayLayout. It shows the view when playback starts and
 * reports the end or a cancel through the layout's onVibrationToggle callback, as true or false.
 */
package com.coloros.gamesettings.widget

import android.view.View
import log.AppLogger
import org.libpag.PAGView

/**
 * Animation listener for PAG views.
 */
class PagAnimationListener(private val layout: ContentDisplayLayout) : PAGView.PAGViewListener {
    override fun onAnimationStart(pagView: PAGView) {
        // Ensure visibility when animation starts
        pagView.setVisibility(View.VISIBLE)
        AppLogger.debug("ContentDisplayLayout", "PAG animation started")
    }

    override fun onAnimationEnd(pagView: PAGView) {
        // Notify animation completion without hiding
        layout.onVibrationToggle?.invoke(true)
    }

    override fun onAnimationCancel(pagView: PAGView) {
        AppLogger.debug("ContentDisplayLayout", "PAG animation cancelled")
        layout.onVibrationToggle?.invoke(false)
    }

    override fun onAnimationRepeat(pagView: PAGView) {}

    override fun onAnimationUpdate(pagView: PAGView) {
        // postInvalidate asks for a redraw of each new frame without requiring the UI thread.
        pagView.postInvalidate()
    }
}
