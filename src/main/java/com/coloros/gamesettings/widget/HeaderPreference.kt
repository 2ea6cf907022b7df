/*
 * Shows a non-selectable header with a title and a description, both read from XML attributes, and
 * lets callers change its top margin. The constructor reads the text once. onBindViewHolder finds
 * the views, fills them in and applies topMargin. applyTopMargin can be called again later to
 * change the spacing.
 */
package com.coloros.gamesettings.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.coloros.gamesettings.R
import prefs.AceshotPrefs.headerPreferenceAttrs

public class HeaderPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes) {
    var titleView: TextView? = null
    var descriptionView: TextView? = null
    private var title: CharSequence? = null
    private var description: CharSequence? = null
    var topMargin: Int = 0
    private var headerView: View? = null

    init {
        layoutResource = R.layout.game_setting_header_layout
        isSelectable = false
        attrs?.let {
            val ta = context.obtainStyledAttributes(
                it,
                headerPreferenceAttrs,
                defStyleAttr,
                defStyleRes
            )
            try {
                // In headerPreferenceAttrs, index 1 holds the title and index 0 the description. A
                // missing attribute leaves the field null, so bind keeps whatever text the layout
                // already has.
                if (ta.hasValue(1)) {
                    title = ta.getText(1)
                }
                if (ta.hasValue(0)) {
                    description = ta.getText(0)
                }
            } finally {
                ta.recycle()
            }
        }
    }

    fun applyTopMargin() {
        // Does nothing before the first bind, when headerView is null. After that it only writes
        // the margin and requests layout when the value differs from the current one.
        val params = headerView?.layoutParams
        (params as? ViewGroup.MarginLayoutParams)?.run {
            if (topMargin != this@HeaderPreference.topMargin) {
                topMargin = this@HeaderPreference.topMargin
                headerView?.requestLayout()
            }
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        headerView = holder.itemView.findViewById(R.id.layout_header)
        titleView = holder.itemView.findViewById(R.id.tv_title)
        descriptionView = holder.itemView.findViewById(R.id.tv_description)

        title?.run { titleView?.text = this }

        description?.run { descriptionView?.text = this }

        applyTopMargin()
    }
}
