/*
 * Click listener whose type picks the action: type 0 casts the target to ToolbarBaseActivity and
 * finishes it, and every other type does nothing.
 */
package com.coloros.gamesettings.base

import android.view.View

class ToolbarClickListener(val type: Int, val target: Any) : View.OnClickListener {
    /**
     * Type 0 finishes a ToolbarBaseActivity.
     */
    override fun onClick(v: View) {
        when (type) {
            TYPE_NAVIGATION -> (target as ToolbarBaseActivity).finish()

            else -> Unit
        }
    }

    companion object {
        private const val TYPE_NAVIGATION = 0
    }
}
