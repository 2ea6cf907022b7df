package com.coloros.gamesettings.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * TextView that draws its text with inter-word justification. The view rebuilds a
 * [StaticLayout] during `onSizeChanged` / `onTextChanged` and draws it directly; until such a
 * layout exists it falls back to the default `onDraw`.
 */
class JustifyTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) :
    AppCompatTextView(context, attrs, defStyle) {
    /**
     * This paint is separate from the TextView's own paint and is synced only in rebuildLayout.
     */
    private val paint: TextPaint
    private var layout: StaticLayout? = null

    init {
        paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        paint.setAntiAlias(true)
        paint.setTextSize(getTextSize())
        paint.setColor(getCurrentTextColor())
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // The layout exists only once the view has a width and non-empty text. Only it is moved
        // by the padding here; super.onDraw applies the padding itself.
        if (layout != null) {
            canvas.translate(getPaddingLeft().toFloat(), getPaddingTop().toFloat())
            layout!!.draw(canvas)
        } else {
            super.onDraw(canvas)
        }
        canvas.restore()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        rebuildLayout()
    }

    /**
     * This also runs while the superclass constructor sets the initial text, before paint is
     * assigned; rebuildLayout then returns at the zero-width check without touching paint.
     */
    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        rebuildLayout()
    }

    @SuppressLint("WrongConstant")
    private fun rebuildLayout() {
        if (getText() == null) return
        val availW = getWidth() - getPaddingLeft() - getPaddingRight()
        // Empty text drops the layout, so the old text is no longer drawn; with zero width (not
        // yet laid out) the current layout is kept.
        if (getText().isEmpty()) layout = null
        if (availW <= 0 || getText().isEmpty()) return

        // Size and colour are re-read on every rebuild, so changes apply at the next size or text
        // change.
        paint.setTextSize(getTextSize())
        paint.setColor(getCurrentTextColor())

        val builder: StaticLayout.Builder =
            StaticLayout.Builder.obtain(getText(), 0, getText().length, paint, availW)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE)
                .setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL)
        // Inter-word justification stretches the spaces so that each line except a paragraph's
        // last fills availW.
        builder.setJustificationMode(
            Layout.JUSTIFICATION_MODE_INTER_WORD
        )
        layout = builder.build()
    }
}
