/*
 * Makes the first occurrence of a substring inside a longer text tappable on a TextView, and the
 * tap runs only the given action. The span draws with a shared medium sans-serif typeface, which
 * is created once on first draw, and with no underline. The link colour comes from a resource when
 * a context is present. The finished SpannableString and LinkMovementMethod are set together on
 * the view.
 */
package com.coloros.gamesettings.util

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.gamesettings.util.NavigationUtil
import com.coloros.gamesettings.R

/**
 * 声明/说明页通用：将正文中的指定子串设为可点击链接；点击仅执行 [action]。
 */
object StatementHelper {

    val sansSerifMedium = lazy {
        Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }

    fun applyClickableLink(
        context: Context?,
        fullText: String,
        linkText: String,
        view: TextView?,
        action: () -> Unit
    ) {
        val ssb = SpannableString(fullText)
        // Only the first match is linked. A missing substring gives -1, so the text is still set
        // but has no link.
        val start = fullText.indexOf(linkText)

        // A null context leaves TRANSPARENT, which updateDrawState treats as "keep the default
        // link colour".
        val linkColor = context?.getColor(R.color.clickable_description_link) ?: Color.TRANSPARENT

        if (start >= 0) {
            ssb.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Taps that NavigationUtil reports as rapid are dropped, so the action does
                    // not run twice.
                    if (NavigationUtil.isRapidClick()) {
                        return
                    }
                    action()
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                    ds.typeface = sansSerifMedium.value
                    if (linkColor != Color.TRANSPARENT) {
                        ds.color = linkColor
                    }
                }
            }, start, start + linkText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        view?.text = ssb
        // The ClickableSpan gets no touch events unless this movement method is set.
        view?.movementMethod = LinkMovementMethod.getInstance()
    }

}
