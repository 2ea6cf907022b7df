/*
 * Draws a scrolling background behind a percent-width RecyclerView. An opaque fill rectangle and a
 * drawable sit under the items, and the drawable moves up with the content. onSizeChanged calls
 * setBackground, which loads the drawable, computes its inset and aspect-scaled height, and sets
 * its starting alpha from isDataLoaded. Until that first size change, onDraw draws only the items.
 * While isDataLoaded is true, onScrollChanged fades the drawable over headerTransparencyDistance
 * pixels, notifies the alpha listener, and switches the view's background color between the header
 * color and transparent.
 */
package com.coloros.gamesettings.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import com.coloros.gamesettings.R
import com.coui.appcompat.grid.COUIPercentWidthRecyclerView
import log.AppLogger

/**
 *  自定义 RecyclerView - 支持背景绘制、透明度控制、间距管理和自适应背景
 */
class CustomRecycleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : COUIPercentWidthRecyclerView(context, attrs, defStyleAttr) {

    // 透明度变化监听接口
    fun interface OnAlphaChangeListener {
        /**
         * @param fraction 透明度 (0.0-1.0)
         */
        fun onAlphaChanged(fraction: Float)
    }

    // 配置参数
    private val maxPadding: Int =
        context.resources.getDimensionPixelSize(R.dimen.recyclerview_padding_max)
    /**
     * Pixels of scroll over which the drawable fades from 0xFF to 0. If this is 0, every offset
     * takes the fully transparent branch, so the division in onScrollChanged is never reached.
     */
    private val headerTransparencyDistance: Int =
        resources.getDimensionPixelOffset(R.dimen.header_transparency_distance)
    private val headerColor = ContextCompat.getColor(context, R.color.main_header_color)

    // 状态变量
    private var scrollOffset = 0
    /**
     * Last alpha applied by onScrollChanged; it is compared with the new value so the listener
     * fires only on a change.
     */
    private var currentAlpha = 0xFF
    /**
     * Gates both the starting alpha in setBackground and all scroll-driven fading.
     */
    var isDataLoaded = false
    private var backgroundResId: Int = R.drawable.game_setting_bg
    internal var backgroundDrawable: Drawable? = null
    /**
     * Null until the first setBackground; onDraw then falls back to the drawable's intrinsic
     * height.
     */
    private var backgroundHeight: Int? = null
    private var backgroundInset = 0
    /**
     * Cached so setBackgroundColorIfChanged skips repeated setBackgroundColor calls with the same
     * color.
     */
    private var backgroundColor: Int? = null
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        isDither = true
    }

    // 透明度变化监听器
    private var alphaChangeListener: OnAlphaChangeListener? = null

    init {
        fillPaint.color = ContextCompat.getColor(context, R.color.game_setting_under_header_fill)
    }

    /**
     * 设置背景
     */
    private fun setBackground(width: Int) {
        val foldSize = context.resources.getDimensionPixelSize(R.dimen.background_fold_size)
        val padSize = context.resources.getDimensionPixelSize(R.dimen.background_pad_size)

        // 计算背景内缩
        backgroundInset = if (this.getPaddingLeft() > maxPadding) {
            getPaddingLeft() - maxPadding
        } else {
            0
        }

        // 加载或复用背景资源
        if (backgroundDrawable == null || backgroundResId != R.drawable.game_setting_bg) {
            backgroundResId = R.drawable.game_setting_bg
            backgroundDrawable = ContextCompat.getDrawable(context, backgroundResId)
        }

        // 计算背景高度并设置透明度
        backgroundDrawable?.let {
            // Scales the height to the inset width while keeping the aspect ratio, multiplying
            // before dividing in integer math: width 1080 and inset 40 give 1000, and a 500x300
            // drawable then gets 1000*300/500 = 600.
            backgroundHeight = if (it.intrinsicWidth > 0) {
                (width - backgroundInset * 2) * it.intrinsicHeight / it.intrinsicWidth
            } else {
                AppLogger.w("CustomRecycleView", "setBackground: drawable.intrinsicWidth is 0, using intrinsicHeight")
                it.intrinsicHeight
            }
            // The starting alpha depends on isDataLoaded; onScrollChanged only changes it while
            // fading is enabled.
            it.alpha = if (isDataLoaded) 0xFF else 0
            AppLogger.i("CustomRecycleView", "setBackground: updateAlpha: ${it.alpha}")
        }
        // Starts with the opaque header color; scrolling may later switch it to transparent.
        setBackgroundColorIfChanged(headerColor)
    }

    /**
     * 设置背景色（带变化检测）
     */
    private fun setBackgroundColorIfChanged(color: Int) {
        if (backgroundColor == null || backgroundColor != color) {
            backgroundColor = color
            setBackgroundColor(color)
        }
    }

    /**
     * 绘制自定义背景和内容
     */
    override fun onDraw(canvas: Canvas) {
        backgroundDrawable?.let { drawable ->

            val bgHeight = backgroundHeight ?: drawable.intrinsicHeight
            // The fill spans the whole height between the insets at full opacity, so it shows
            // through wherever the drawable has faded.
            if (height > 0) {
                fillPaint.alpha = 0xFF
                canvas.drawRect(
                    backgroundInset.toFloat(),
                    0f,
                    (width - backgroundInset).toFloat(),
                    height.toFloat(),
                    fillPaint
                )
            }

            // 绘制背景图（跟随滚动）
            val save = canvas.save()
            try {
                // Drawing the top at -scrollOffset moves the image up with the content: at offset
                // 200 with height 600, it covers -200 to 400. The horizontal bounds use the canvas
                // width.
                drawable.setBounds(
                    backgroundInset, -scrollOffset,
                    canvas.width - backgroundInset, -scrollOffset + bgHeight
                )
                drawable.draw(canvas)
            } finally {
                canvas.restoreToCount(save)
            }
        }

        // 最后绘制内容（RecyclerView items）
        super.onDraw(canvas)
    }

    /**
     * 滚动变化处理
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // RecyclerView scrolls its children rather than its own scroll position, so the offset is
        // read here instead of taken from t.
        scrollOffset = computeVerticalScrollOffset()
        if (isDataLoaded) {
            val oldAlpha = currentAlpha
            // With a distance of 300 and an offset of 100, f = 200/300 ≈ 0.667 and alpha =
            // (255*0.667).toInt() = 170; an offset of 300 or more gives alpha 0 and fraction 0.
            val fraction =
                if (scrollOffset >= headerTransparencyDistance) {
                    currentAlpha = 0x00
                    0f
                } else {
                    val f = (headerTransparencyDistance - scrollOffset).toFloat() / headerTransparencyDistance
                    currentAlpha = (0xFF * f).toInt()
                    f
                }
            backgroundDrawable?.alpha = currentAlpha

            if (oldAlpha != currentAlpha) {
                alphaChangeListener?.onAlphaChanged(fraction)
            }

            // Only offset 0 gives fraction 1 and alpha 255, which restores the header color; any
            // positive offset yields alpha of at most 254 and a transparent background.
            if (fraction < 1.0f && currentAlpha < 255) {
                setBackgroundColorIfChanged(Color.TRANSPARENT)
            } else {
                setBackgroundColorIfChanged(headerColor)
            }

            // Redraws so onDraw picks up the new drawable offset and alpha.
            invalidate()
        }
    }

    /**
     * 设置透明度变化监听器
     */
    fun setOnAlphaChangeListener(listener: OnAlphaChangeListener) {
        alphaChangeListener = listener
    }

    /**
     * 尺寸改变处理
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        AppLogger.i("CustomRecycleView", "onSizeChanged,w = $w")
        // Every width change recomputes the inset and drawable height; this is also where the
        // drawable is first loaded.
        setBackground(w)
    }
}
