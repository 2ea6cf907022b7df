/*
 * Binds the accessory header each time its view is bound. It stores the header's child views on
 * the fragment, picks the title and icon by whether confidentiality is supported, and refreshes
 * the connection state. It then builds a description whose trailing purchase phrase is made
 * clickable and hands clicks to ClickableDescriptionAction.
 */
package com.coloros.gamesettings.fragment

import android.view.View
import com.coloros.gamesettings.R
import com.coloros.gamesettings.util.StatementHelper
import com.coloros.gamesettings.widget.CustomPreference
import log.AppLogger
import app.gamesettings.util.IntentUtil

class HeaderBindListener(private val fragment: GameAccessoryFragment) :
    CustomPreference.ItemViewBindListener {
    override fun onBind(view: View?) {
        AppLogger.info("AccessoryOnlineFragment", "headerPreference onBindViewHolder")
        // 保存视图引用
        fragment.iconView = view?.findViewById(R.id.iv)
        fragment.titleView = view?.findViewById(R.id.tv_title)
        fragment.summaryView = view?.findViewById(R.id.tv_description)
        fragment.tvState = view?.findViewById(R.id.tv_status)
        fragment.ivConnect = view?.findViewById(R.id.iv_dot)
        view?.findViewById<View>(R.id.accessory_status_layout)
            ?.setBackgroundResource(R.drawable.bg_accessory_status_layout)
        if (IntentUtil.isSupportConfidentiality()) {
            fragment.titleView?.text = fragment.getString(R.string.gs_accessories_title_confidential)
            fragment.iconView?.setBackgroundResource(R.drawable.accessory_confidential)
        } else {
            fragment.titleView?.text = fragment.getString(R.string.gs_accessories_title)
            fragment.iconView?.setBackgroundResource(R.drawable.accessory)
        }
        // Called only after the views are stored, so it works on the current header's views.
        fragment.updateConnectionUI()
        val purchaseText: String = fragment.getString(R.string.gs_accessories_purchase)
        // The purchase phrase is appended after a space, and the same string is passed as the part
        // to make clickable.
        val descriptionText: String =
            (fragment.getString(R.string.gs_accessories_desc) + " " + purchaseText)
        StatementHelper.applyClickableLink(
            fragment.context,
            descriptionText,
            purchaseText,
            fragment.summaryView,
            ClickableDescriptionAction(fragment)
        )
    }
}
