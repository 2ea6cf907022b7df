/*
 * Draws one slanted bar per page in a centered row, with the selected page's bar wider and in the
 * active colour. Bar sizes come from integer resources in design pixels converted by
 * DesignPxConverter, and measure and draw compute the same total width. Changing pageCount
 * triggers a relayout because the width depends on it, while changing selectedPage only redraws.
 * selectedPage is limited using the pageCount current at assignment time, so set pageCount first.
 */
package com.coloros.gamesettings.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import prefs.AceshotPrefs
import com.coloros.gamesettings.R
import app.gamesettings.util.DesignPxConverter

class GameDetailPageIndicator @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : View(context, attrs, 0) {

    private val resources = context.resources

    private val activePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.page_indicator_active)
        style = Paint.Style.FILL
    }
    private val inactivePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.page_indicator_inactive)
        style = Paint.Style.FILL
    }
    private val path = Path()

    /**
     * Negative counts become 0, which measures to nothing and draws nothing.
     */
    var pageCount: Int = 3
        set(value) {
            field = if (value < 0) 0 else value
            requestLayout()
            invalidate()
        }

    var selectedPage: Int = 0
        set(value) {
            // With pageCount 0, the last index is taken as 0 rather than -1.
            val maxIndex = if (pageCount - 1 < 0) 0 else pageCount - 1
            val clamped = AceshotPrefs.clamp(value, maxIndex)
            if (field != clamped) {
                field = clamped
                invalidate()
            }
        }

    private fun scaleDesignPx(designPx: Int): Int {
        return DesignPxConverter.toPx(resources, designPx)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (pageCount <= 0) {
            setMeasuredDimension(0, 0)
            return
        }

        val activeW = scaleDesignPx(resources.getInteger(R.integer.page_indicator_active_bar_width_design_px))
        val inactiveW = scaleDesignPx(resources.getInteger(R.integer.page_indicator_inactive_bar_width_design_px))
        val gap = scaleDesignPx(resources.getInteger(R.integer.page_indicator_bar_gap_design_px))
        val barH = scaleDesignPx(resources.getInteger(R.integer.page_indicator_bar_height_design_px))
        // One active bar plus an inactive bar and a gap for every other page: an active width of
        // 24, an inactive width of 8, a gap of 4 and 3 pages give 24 + (8 + 4) * 2 = 48.
        val width = activeW + (inactiveW + gap) * (pageCount - 1)

        setMeasuredDimension(
            resolveSize(width, widthMeasureSpec),
            resolveSize(barH, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (pageCount <= 0) return

        val isRtl = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL
        val activeW = scaleDesignPx(resources.getInteger(R.integer.page_indicator_active_bar_width_design_px))
        val inactiveW = scaleDesignPx(resources.getInteger(R.integer.page_indicator_inactive_bar_width_design_px))
        val gap = scaleDesignPx(resources.getInteger(R.integer.page_indicator_bar_gap_design_px))
        val barH = scaleDesignPx(resources.getInteger(R.integer.page_indicator_bar_height_design_px)).toFloat()
        val cornerOffset = scaleDesignPx(resources.getInteger(R.integer.page_indicator_corner_offset_design_px)).toFloat()
        val totalWidth = activeW + (inactiveW + gap) * (pageCount - 1)

        // Starts so that the row is centered in whatever size the parent granted.
        var left = (width - totalWidth) / 2f
        val top = (height - barH) / 2f

        for (i in 0 until pageCount) {
            // In RTL the loop still walks left to right but counts pages from the right end, so
            // page 0 is the rightmost bar.
            val visualIndex = if (isRtl) pageCount - 1 - i else i
            val barW = (if (visualIndex == selectedPage) activeW else inactiveW).toFloat()
            val paint = if (visualIndex == selectedPage) activePaint else inactivePaint

            path.reset()
            // The four points form a parallelogram whose top edge is shifted by cornerOffset; RTL
            // mirrors the slant.
            if (isRtl) {
                val right = left + barW
                path.moveTo(right - cornerOffset, top)
                path.lineTo(right, top + barH)
                path.lineTo(left + cornerOffset, top + barH)
                path.lineTo(left, top)
            } else {
                path.moveTo(left + cornerOffset, top)
                path.lineTo(left, top + barH)
                path.lineTo(left + barW - cornerOffset, top + barH)
                path.lineTo(left + barW, top)
            }
            path.close()
            canvas.drawPath(path, paint)

            // Advances by the width actually drawn, so the wider active bar pushes the following
            // bars along.
            left += barW + gap
        }
    }
}
