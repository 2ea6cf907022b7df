/*
 * Loads the resource named by the first styled attribute through AceshotPrefs.loadImage when the
 * view is built. Before accepting any non-null drawable, it clears the Glide request bound to this
 * view and ignores any exception from that clear.
 */
package com.coloros.gamesettings.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import prefs.AceshotPrefs
import com.bumptech.glide.Glide

class GlideBigImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, AceshotPrefs.styleableBigImage, defStyle, 0)
            val res = a.getResourceId(0, 0)
            a.recycle()
            // A value of 0 means the attribute is absent or unresolved, so nothing is loaded.
            if (res != 0) {
                AceshotPrefs.loadImage(this, res)
            }
        }
    }

    override fun setImageDrawable(drawable: Drawable?) {
        if (drawable != null) {
            runCatching {
                Glide.with(this).clear(this)
            }
        }
        super.setImageDrawable(drawable)
    }
}
