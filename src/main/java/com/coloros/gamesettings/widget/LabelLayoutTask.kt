package com.coloros.gamesettings.widget

/**
 * Posted by ImageComparisonLayout once its views are set: asks the comparison view for a new
 * layout pass, which reports the divider position and so lays the labels out for it.
 */
class LabelLayoutTask(
    private val view: ImageComparisonView,
    layout: ImageComparisonLayout,
    ctx: ImageComparisonLayout.LabelDividerGradientContext,
    mode: Int,
) : Runnable {
    override fun run() {
        view.requestLayout()
    }
}
