package com.coloros.gamesettings.base

import android.view.KeyEvent
import android.view.View

// Routes a click to the handler of the target selected by type
class ClickDispatcher(
    val target: KeyEvent.Callback,
    val type: Int
) : View.OnClickListener {
    /**
     * The target is cast to the class its type expects, so a mismatched pair throws
     * ClassCastException.
     */
    override fun onClick(v: View) {
        when (type) {
            TYPE_TOOLBAR -> (target as FooterBaseActivity).finish()

            else -> Unit
        }
    }

    /**
     * Type code picking the branch of onClick.
     */
    companion object {
        private const val TYPE_TOOLBAR = 0
    }
}
