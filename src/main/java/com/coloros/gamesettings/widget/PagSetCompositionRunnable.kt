package com.coloros.gamesettings.widget

import org.libpag.PAGFile
import org.libpag.PAGView

/**
 * Runnable that applies a PAG composition to a view.
 */
internal class PagSetCompositionRunnable(
    private val layout: ContentDisplayLayout,
    private val pagFile: PAGFile,
    private val view: PAGView,
) : Runnable {
    override fun run() {
        view.setComposition(pagFile)

        // A completion listener is attached only for a single play; other repeat counts get no
        // callback from here.
        if (layout.state.pagRepeatCount == 1) {
            view.addListener(layout.pagListener)
        }

        view.setRepeatCount(layout.state.pagRepeatCount)
        view.setProgress(0.0)
        view.setScaleMode(1)

        // Force initial frame render
        view.invalidate()
    }
}
