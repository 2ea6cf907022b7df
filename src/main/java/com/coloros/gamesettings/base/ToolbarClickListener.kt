package com.coloros.gamesettings.base

import android.view.View
import com.coui.appcompat.statement.COUIIndividualStatementDialog

class ToolbarClickListener(val type: Int, val target: Any) : View.OnClickListener {
    /**
     * Type 0 finishes a ToolbarBaseActivity; any other type needs a COUIIndividualStatementDialog
     * target.
     */
    override fun onClick(v: View) {
        when (type) {
            TYPE_NAVIGATION -> (target as ToolbarBaseActivity).finish()

            else -> COUIIndividualStatementDialog.e(target as COUIIndividualStatementDialog, v)
        }
    }

    companion object {
        private const val TYPE_NAVIGATION = 0
    }
}
