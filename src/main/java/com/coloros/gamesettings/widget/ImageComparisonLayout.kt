/*
 * Hosts an ImageComparisonView with before and after labels and a description, and keeps the
 * labels' fades in step with the comparison divider. setDisplayInfos stores the texts and icon
 * ids, then updateViews pushes them into the views once onFinishInflate has found them.
 * updateViews also registers a divider callback that calls layoutLabels. layoutLabels works out
 * whether the divider is near each label and where inside the label the fade edge falls, then
 * hands that to ImageComparisonLabelTextView.
 */
package com.coloros.gamesettings.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.coloros.gamesettings.R
import prefs.AceshotPrefs.loadImage

/**
 * 图片对比Preference中的内容布局
 */
public class ImageComparisonLayout(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs, DEFAULT_VALUE, DEFAULT_VALUE) {
    companion object {
        private const val DEFAULT_VALUE = 0

        private fun layoutLabels(ctx: LabelDividerGradientContext, position: Int, totalWidth: Int) {
            // A width of zero or less leaves the labels untouched.
            if (totalWidth <= 0) return
            ctx.labelBefore.visibility = VISIBLE
            ctx.labelAfter.visibility = VISIBLE

            val view = ctx.imageComparison
            val isRtl = ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL
            // The divider position is relative to the comparison view; adding its left edge moves
            // it into the parent coordinates used by the labels' left values.
            val absX = view.left + position
            val startLeft = ctx.labelBefore.left
            val startRight= startLeft + ctx.labelBefore.width
            val endLeft = ctx.labelAfter.left
            val endRight = endLeft + ctx.labelAfter.width
            val gPx = ctx.gradientLeadPx

            // Example, left to right: labelBefore at left 16 with width 60 ends at 76. With a lead
            // of 25 and the divider at x 90, 90 < 101, so its fade is on, and its scrollOffset is
            // 90 - 25 - 16 = 49 in the label's own coordinates. In RTL the comparisons and the
            // sign of the lead flip.
            val showGradientBefore = if (isRtl) absX > startLeft - gPx else absX < startRight + gPx
            val showGradientAfter = if (isRtl) absX < endRight + gPx else absX > endLeft - gPx
            val beforeEdgePx = if (isRtl) absX + gPx else absX - gPx
            val afterEdgePx = if (isRtl) absX - gPx else absX + gPx
            val fadeW = ctx.fadeWidthPx

            ctx.labelBefore.apply {
                enableFade = showGradientBefore
                scrollOffset = (beforeEdgePx - left).toFloat()
                fadeWidth = fadeW
                // The before label keeps the text on its start side, which is leading mode in LTR
                // and trailing mode in RTL; the after label gets the opposite.
                fadeLeading = !isRtl
                invalidate()
            }
            ctx.labelAfter.apply {
                enableFade = showGradientAfter
                scrollOffset = (afterEdgePx - left).toFloat()
                fadeWidth = fadeW
                fadeLeading = isRtl
                invalidate()
            }
        }
    }

    /**
     * Bundles what layoutLabels needs, so one instance can be captured by the divider callback and
     * by the posted task.
     */
    data class LabelDividerGradientContext(
        val imageComparison: ImageComparisonView,
        val fadeWidthPx: Float,
        val gradientLeadPx: Int,
        val labelBefore: ImageComparisonLabelTextView,
        val labelAfter: ImageComparisonLabelTextView
    )

    private var comparisonView : ImageComparisonView?= null
    private var labelBefore : ImageComparisonLabelTextView?= null
    private var labelAfter : ImageComparisonLabelTextView?= null
    private var labelDesc : TextView?= null
    private var beforeText = ""
    private var afterText = ""
    private var descText = ""
    private var beforeIconRes = 0
    private var afterIconRes = 0

    init {
        LayoutInflater.from(context).inflate(R.layout.image_comparison_content_layout, this, true)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        comparisonView = findViewById(R.id.image_comparison)
        labelBefore = findViewById(R.id.label_before)
        labelAfter = findViewById(R.id.label_after)
        labelDesc = findViewById(R.id.label_desc)
        updateViews()
    }

    private fun updateViews() {
        val compView = comparisonView
        val before = labelBefore
        val after = labelAfter
        val desc = labelDesc
        // Runs only after onFinishInflate has found all four views; until then, stored values wait
        // for a later call.
        if (compView != null && before != null && after != null && desc != null) {
            // Icons are touched only when at least one id is non-zero, and then a zero id hides
            // its image. With both ids zero, the image views keep their current state.
            if (beforeIconRes != 0 || afterIconRes != 0) {
                compView.startImageView.apply {
                    if (beforeIconRes != 0) {
                        loadImage(beforeIconRes)
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }

                compView.endImageView.apply {
                    if (afterIconRes != 0) {
                        loadImage(afterIconRes)
                        visibility = View.VISIBLE
                    } else {
                        visibility = View.GONE
                    }
                }
            }
            before.text = beforeText
            after.text = afterText
            desc.text = descText

            val fadeWidthPx = context.resources.getDimension(R.dimen.common_24dp)
            val gradientLeadPx = context.resources.getDimensionPixelSize(R.dimen.common_25dp)
            val gradientCtx = LabelDividerGradientContext(
                compView,
                fadeWidthPx,
                gradientLeadPx,
                before,
                after
            )

            // Assigning replaces any earlier callback, so repeated updates leave a single listener
            // holding the latest context.
            compView.onDividerPositionChanged = { position, totalWidth ->
                layoutLabels(gradientCtx, position, totalWidth)
            }
            // LabelLayoutTask is queued on the comparison view's message queue with the same
            // context.
            compView.post(
                LabelLayoutTask(compView, this, gradientCtx, 0)
            )
        }
    }

    public fun setDisplayInfos(item: ContentDisplayInfo) {
        // A null field leaves the previously stored value in place, so partial info only overrides
        // what it sets.
        item.leftLabelResId?.let { beforeText = resources.getString(it)}
        item.rightLabelResId?.let { afterText = resources.getString(it) }
        item.leftImageResId?.let { beforeIconRes = it }
        item.rightImageResId?.let { afterIconRes = it }
        item.descResId?.let { descText = resources.getString(it) }

        updateViews()
    }
}
