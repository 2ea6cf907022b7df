/*
 * Draws a round handle in two layers. setBackdropBitmap and setIconResource store their input and
 * invalidate. onDraw then paints the stored bitmap clipped to a centred circle, and after it the
 * icon centred over that. Either layer is skipped while it is unset.
 */
package com.coloros.gamesettings.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources

/**
 * The round handle on ImageComparisonView's divider: the images under it (captured with the
 * handle hidden) clipped to a circle, with the slider icon centred on top.
 */
class DividerHandleView(context: Context) : View(context) {
    private var icon: Drawable? = null
    private var backdrop: Bitmap? = null
    /**
     * Reset and rebuilt on every draw, so one Path object serves every frame.
     */
    private val clip = Path()

    fun setIconResource(@DrawableRes resId: Int) {
        icon = AppCompatResources.getDrawable(context, resId)
        invalidate()
    }

    fun setBackdropBitmap(bitmap: Bitmap) {
        backdrop = bitmap
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The radius is half the shorter side. A 80x60 view gives radius 30 around (40, 30).
        val radius = minOf(width, height) / 2f
        backdrop?.let {
            canvas.save()
            clip.reset()
            clip.addCircle(width / 2f, height / 2f, radius, Path.Direction.CW)
            canvas.clipPath(clip)
            // The bitmap is drawn unscaled at the view's origin, so its pixels line up with the
            // view's own coordinates.
            canvas.drawBitmap(it, 0f, 0f, null)
            // Restoring drops the circle clip before the icon is drawn, so a large icon is not cut
            // to the circle.
            canvas.restore()
        }
        icon?.let {
            // A drawable with no intrinsic size, which reports -1, is stretched to the whole view.
            val w = if (it.intrinsicWidth > 0) it.intrinsicWidth else width
            val h = if (it.intrinsicHeight > 0) it.intrinsicHeight else height
            val left = (width - w) / 2
            // Integer centring: a 24x24 icon in a 80x60 view gets left 28 and top 18. An icon
            // larger than the view gets negative offsets and overflows evenly.
            val top = (height - h) / 2
            it.setBounds(left, top, left + w, top + h)
            it.draw(canvas)
        }
    }
}
