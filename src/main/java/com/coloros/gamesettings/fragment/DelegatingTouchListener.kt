/*
 * Handles touches on the right circle view for a GameDetailFragment and mirrors
 * GameDetailTouchListener on the left circle. Each listener keeps its own pressed flag, and the
 * second pag plays only when the other circle is already held. Otherwise the listener just
 * refreshes visibility. The type value picks the behaviour, and only 0 does anything.
 */
package com.coloros.gamesettings.fragment

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * 触摸事件监听器
 *  0: 第二个pag触摸监听器
 *  其他：不处理
 */
class DelegatingTouchListener(private val type: Int, private val target: Any) :
    View.OnTouchListener {

    /**
     * Type 0 requires target to be a GameDetailFragment. Any other type consumes nothing.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when(type) {
            0 -> {
                val fragment = target as GameDetailFragment
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.isPressed = true
                        fragment.rightCirclePressed = true
                        // The animation plays only when the left circle is already held; pressing
                        // the right circle alone just refreshes the views.
                        if (fragment.leftCirclePressed) {
                            fragment.playSecondPag()
                        } else {
                            fragment.updateViewVisibility()
                        }
                        return true
                    }
                    MotionEvent.ACTION_UP,
                    MotionEvent.ACTION_CANCEL -> {
                        // Cancel is handled like up, so the flag cannot stay true after the system
                        // takes the gesture away.
                        v.isPressed = false
                        fragment.rightCirclePressed = false
                        fragment.updateViewVisibility()
                        return true
                    }
                }
                // Moves and other actions are not consumed.
                return false
            }
            else -> return false
        }

    }

}
