/*
 * Hands each bound row view to an optional listener, then gives the row a card background chosen
 * from this preference's position within its group, so any changes the listener makes to the row
 * come before the background is applied.
 */
package com.coloros.gamesettings.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.coui.appcompat.cardlist.COUICardListHelper
import log.AppLogger

class CustomPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes) {

    var listener: ItemViewBindListener? = null

    interface ItemViewBindListener {
        fun onBind(itemView: View?)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        AppLogger.d("CustomPreference", "onBindViewHolder")
        listener?.onBind(holder.itemView)
        COUICardListHelper.setItemCardBackground(
            holder.itemView,
            COUICardListHelper.getPositionInGroup(this)
        )
    }
}
