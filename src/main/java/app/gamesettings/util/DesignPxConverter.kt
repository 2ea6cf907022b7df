package app.gamesettings.util

import android.content.Context
import android.content.res.Resources
import kotlin.math.roundToInt

/** Sizes given on the 1080 px wide design canvas (R.integer.*_design_px), turned into device pixels. */
object DesignPxConverter {
    private const val DESIGN_WIDTH_PX = 1080f

    /** Scales [designPx] by the short side of the screen over the design width. */
    fun toPx(resources: Resources, designPx: Int): Int {
        val metrics = resources.displayMetrics
        return (designPx * minOf(metrics.widthPixels, metrics.heightPixels) / DESIGN_WIDTH_PX).roundToInt()
    }

    /** Height of the system navigation bar in px, 0 when the system names none. */
    fun getNavigationBarHeight(context: Context): Int {
        val res = context.resources
        val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
        return if (id != 0) res.getDimensionPixelSize(id) else 0
    }
}
