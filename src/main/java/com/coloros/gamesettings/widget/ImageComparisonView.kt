/*
 * Shows two images stacked at full size, each clipped to one side of a vertical split, with a thin
 * line and a round handle drawn at the split, and lets the user drag the split sideways. Control
 * runs in one direction: touch events and layout passes update dividerFraction or the size, and
 * updateDividerLayout turns that into clip rectangles, divider and handle positions, a fresh
 * handle backdrop and a listener call. The divider and handle are placed by hand after the normal
 * frame layout, so both paths must go through updateDividerLayout.
 */
package com.coloros.gamesettings.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.ViewCompat
import com.coloros.gamesettings.R

/**
 * Before/after image comparison view with a draggable vertical divider.
 *
 * Layout: a container with two clipped ImageViews (start/end) stacked on
 * top of each other, manually controlled by the layout pass.
 */
class ImageComparisonView
constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0) {
    // ── Children ──
    val startImageView: ImageView
    val endImageView: ImageView
    private val dividerView: View
    private val sliderHandle: DividerHandleView
    private val handleSize: Int
    private val lineWidth: Int

    // ── State ──
    private var dividerFraction = 0.5f // 0.0..1.0

    /** Callback invoked when divider position changes (in pixels and total width). */
    var onDividerPositionChanged: ((Int, Int) -> Unit)? = null

    // ── Initialization ──
    init {
        // Lets the handle, which is centred on the split, draw past the view's edges when the
        // split is close to them.
        clipChildren = false
        clipToPadding = false

        handleSize =
            context.getResources().getDimensionPixelSize(R.dimen.image_comparison_divider_handle_size)

        val lineW: Int =
            context.getResources().getDimensionPixelSize(R.dimen.image_comparison_divider_line_width)
        // At least one pixel, so the divider stays visible if the dimension rounds down to zero.
        lineWidth = if (lineW < 1) 1 else lineW

        startImageView =
            ImageView(context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }

        endImageView =
            ImageView(context).apply {
                layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }

        dividerView =
            View(context).apply {
                setBackgroundResource(R.drawable.bg_image_comparison_divider_line)
                layoutParams = LayoutParams(lineWidth, LayoutParams.MATCH_PARENT)
                setForceDarkAllowed(false)
            }

        sliderHandle =
            DividerHandleView(context).apply {
                layoutParams = LayoutParams(handleSize, handleSize)
                // Stays hidden until updateHandleBackdrop's finally block shows it after the first
                // layout with a real size.
                setVisibility(View.INVISIBLE)
                setIconResource(R.drawable.ic_image_comparison_slider)
            }

        // Child order sets drawing order: the end image is drawn over the start image, and the
        // divider and handle are drawn over both.
        addView(startImageView)
        addView(endImageView)
        addView(dividerView)
        addView(sliderHandle)
    }

    private fun updateDividerLayout() {
        if (getWidth() <= 0 || getHeight() <= 0) {
            return
        }

        // Example: width 1000 and fraction 0.5 give 500, so in left-to-right layouts the start
        // image shows 0..500 and the end image 500..1000; right-to-left swaps the two rectangles.
        val splitPx = (getWidth() * dividerFraction).toInt()
        val isRtl = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL
        val startRect = if (isRtl) {
            Rect(splitPx, 0, getWidth(), getHeight())
        } else {
            Rect(0, 0, splitPx, getHeight())
        }
        val endRect = if (isRtl) {
            Rect(0, 0, splitPx, getHeight())
        } else {
            Rect(splitPx, 0, getWidth(), getHeight())
        }

        startImageView.setClipBounds(startRect)
        endImageView.setClipBounds(endRect)
        startImageView.invalidate()
        endImageView.invalidate()

        // Centres the line on the split: with lineWidth 3 it spans 499..502 for a split at 500.
        val dividerLeft = splitPx - (lineWidth / 2)
        dividerView.layout(dividerLeft, 0, dividerLeft + lineWidth, getHeight())
        dividerView.invalidate()

        // The handle square is centred on the split horizontally and on the view's middle
        // vertically.
        val handleTop = (getHeight() - handleSize) / 2
        val handleLeft = splitPx - (handleSize / 2)
        sliderHandle.layout(
            handleLeft,
            handleTop,
            splitPx + (handleSize / 2),
            handleTop + handleSize,
        )
        sliderHandle.invalidate()

        updateHandleBackdrop()

        // Notify listener about divider position change
        onDividerPositionChanged?.invoke(splitPx, getWidth())
    }

    // Gives the handle a snapshot of the view's own pixels under the handle square, so the handle
    // can draw what lies behind it. A new bitmap is made on every call.
    private fun updateHandleBackdrop() {
        if (getWidth() <= 0 || getHeight() <= 0 || handleSize <= 0) {
            return
        }

        val splitPx = (getWidth() * dividerFraction).toInt()
        val handleLeft = splitPx - (handleSize / 2)
        val handleTop = (getHeight() - handleSize) / 2

        val backdrop =
            try {
                // The handle is hidden while the view draws itself so it is left out of its own
                // backdrop; finally shows it again even if the bitmap or the drawing throws.
                sliderHandle.setVisibility(View.INVISIBLE)
                val bitmap = Bitmap.createBitmap(handleSize, handleSize, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                // Shifts the whole view so the handle's square lands at the bitmap origin:
                // handleLeft 460 and handleTop 200 give a shift of (-460, -200).
                canvas.translate((-handleLeft).toFloat(), (-handleTop).toFloat())
                draw(canvas)
                bitmap
            } finally {
                sliderHandle.setVisibility(View.VISIBLE)
            }
        sliderHandle.setBackdropBitmap(backdrop)
    }

    // ── Touch handling ──
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Taking down and move events means the child views never see touches; the whole surface
        // acts as the drag area.
        when (ev.getAction()) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE -> return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Other actions, such as extra pointers, are left to the default handling.
        when (event.getAction()) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {}

            else -> return super.onTouchEvent(event)
        }

        // On lift or cancel, every ancestor may intercept again, so scrolling parents work once
        // the drag ends.
        if (event.getAction() == MotionEvent.ACTION_UP ||
            event.getAction() == MotionEvent.ACTION_CANCEL
        ) {
            // Re-allow parent scroll when finger lifted
            var p = getParent()
            while (p != null) {
                p.requestDisallowInterceptTouchEvent(false)
                p = p.getParent()
            }
            return super.onTouchEvent(event)
        }

        // Disallow parent scroll while dragging
        var p = getParent()
        // During down and move, no ancestor may take the gesture, so a scrolling parent cannot
        // steal the drag.
        while (p != null) {
            p.requestDisallowInterceptTouchEvent(true)
            p = p.getParent()
        }

        // Example: width 1000 and x = 20 give 0.02, which is raised to 0.05, so the split sits at
        // 50 px.
        val x = event.getX().coerceIn(0f, getWidth().toFloat())
        if (getWidth() > 0) {
            dividerFraction = (x / getWidth()).coerceIn(0.05f, 0.95f)
            updateDividerLayout()
        }
        // Consuming ACTION_DOWN keeps the move events coming to this view.
        return true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // super places all children first, and updateDividerLayout then moves the divider and
        // handle. In the reverse order the frame layout would overwrite their positions.
        super.onLayout(changed, left, top, right, bottom)
        if (getWidth() > 0) {
            updateDividerLayout()
        }
    }
}
