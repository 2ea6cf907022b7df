/*
 * Draws white text with a black drop shadow and fills the glyphs with a vertical gradient that
 * runs from white at the top of the view to grey at the bottom.
 */
package com.coloros.gamesettings.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class GameDetailPromptTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0,
) : AppCompatTextView(context, attrs, defStyle) {

    private var textGradient: LinearGradient? = null

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // TextView 绘制区域确定后生成文字渐变。
        if (w > 0 && h > 0) {
            textGradient = LinearGradient(
                0f,
                0f,
                0f,
                h.toFloat(),
                intArrayOf(Color.WHITE, 0xFF999999.toInt()),
                null,
                Shader.TileMode.CLAMP,
            )
        }
    }

    override fun onDraw(canvas: Canvas) {
        // 每次绘制复用已创建的 shader。
        paint.shader = textGradient
        super.onDraw(canvas)
    }

    init {
        setShadowLayer(2f, 0f, 2f, Color.BLACK)
        setTextColor(Color.WHITE)
    }
}
