/*
 * Draws a text view that can fade part of its text to transparent along a horizontal edge whose
 * position is set from outside. When enableFade is on, onDraw puts a LinearGradient shader on the
 * paint around scrollOffset. The gradient runs from the text color to the same color with zero
 * alpha, and fadeLeading decides which side stays visible. The shader is removed again after
 * drawing.
 */
package com.coloros.gamesettings.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import prefs.AceshotPrefs.clamp

/**
 * 图片对比label文本框
 */
class ImageComparisonLabelTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    companion object {
        fun computeGradientStops(
            position: Float,
            maxWidth: Float,
            gradientWidth: Float
        ): Pair<Float, Float> {
            // The stops are the offset minus and plus the gradient width, as fractions of the
            // width: position 50, width 200 and gradient 20 give 0.15 and 0.35.
            var start = ((position - gradientWidth) / maxWidth).clamp(0f, 1f)
            var end = ((position + gradientWidth) / maxWidth).clamp(0f, 1f)

            // When both stops are squeezed together at an edge, they are rebuilt 0.002 apart at
            // the position, so the gradient keeps two ordered, distinct stops; end is capped at 1.
            if ((end - start) < 0.002f) {
                start = (position / maxWidth).clamp(0f, 0.998f)
                end = (start + 0.002f).coerceAtMost(1f)
            }

            return Pair(start, end)
        }

        private fun createGradient(width: Float, color: IntArray, stops: FloatArray): LinearGradient {
            return LinearGradient(
                0f,
                0f,
                width,
                0f,
                color,
                stops,
                Shader.TileMode.CLAMP
            )
        }
    }

    var enableFade: Boolean = false
    var scrollOffset: Float = 0f
    var fadeWidth: Float = 0f
    var fadeLeading: Boolean = true

    override fun onDraw(canvas: Canvas) {
        if (enableFade && width > 0) {
            val wF = width.toFloat()
            val textColor = currentTextColor
            val red = Color.red(textColor)
            val green = Color.green(textColor)
            val blue = Color.blue(textColor)
            // Same RGB with zero alpha, so the fade changes only opacity, not hue.
            val transParentTextColor = Color.argb(0, red, green, blue)

            // The fade width is passed through clamp with bounds of 1 px and 70% of the view
            // width.
            val gradientWidth = fadeWidth.clamp(1f, 0.7f * wF)

            val originalPaint = paint
            var useOriginal = false

            // Leading mode keeps the text before scrollOffset and hides what follows it. At or
            // below -gradientWidth all text is transparent, and at or beyond the width plus
            // gradientWidth the text draws normally. Between those, text is opaque up to the first
            // stop and fully faded from the second.
            if (fadeLeading) {
                when {
                    scrollOffset <= -gradientWidth -> {
                        originalPaint.shader = createGradient(
                            wF,
                            intArrayOf(transParentTextColor, transParentTextColor),
                            floatArrayOf(0f, 1f)
                        )
                    }

                    scrollOffset >= wF + gradientWidth -> {
                        useOriginal = true
                    }

                    else -> {
                        val (first, last) = computeGradientStops(scrollOffset, wF, gradientWidth)
                        originalPaint.shader = createGradient(
                            wF,
                            intArrayOf(textColor, textColor, transParentTextColor, transParentTextColor),
                            floatArrayOf(0f, first, last, 1f)
                        )
                    }
                }
            } else {
                // Trailing mode mirrors this: text before the edge is hidden and text after it
                // shows.
                when {
                    scrollOffset >= wF + gradientWidth -> {
                        originalPaint.shader = createGradient(
                            wF, intArrayOf(transParentTextColor, transParentTextColor), floatArrayOf(0f, 1f)
                        )
                    }

                    scrollOffset <= -gradientWidth -> {
                        useOriginal = true
                    }

                    else -> {
                        val (first, last) = computeGradientStops(scrollOffset, wF, gradientWidth)
                        originalPaint.shader = createGradient(
                            wF,
                            intArrayOf(transParentTextColor, transParentTextColor, textColor, textColor),
                            floatArrayOf(0f, first, last, 1f)
                        )
                    }
                }
            }

            if (useOriginal) {
                super.onDraw(canvas)
            } else {
                super.onDraw(canvas)
                // Clearing the shader after drawing keeps it from affecting later draws that use
                // this paint.
                originalPaint.shader = null
            }
        } else {
            super.onDraw(canvas)
        }
    }
}
