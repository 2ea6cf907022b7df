/*
 * Tracks presses on the left circle for GameDetailFragment. Together with DelegatingTouchListener
 * type 0 on the right circle, it plays the second pag only when both circles are held.
 */
package com.coloros.gamesettings.fragment

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View

/**
 * 第一个pag触摸监听器
 */
class GameDetailTouchListener(private val fragment: GameDetailFragment) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                v.isPressed = true
                fragment.leftCirclePressed = true
                // The animation plays only if the right circle is already down; otherwise the
                // views are just refreshed.
                if (fragment.rightCirclePressed) {
                    fragment.playSecondPag()
                } else {
                    fragment.updateViewVisibility()
                }
                return true
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Cancel clears the flag too, so an interrupted press is not left counted as held.
                v.isPressed = false
                fragment.leftCirclePressed = false
                fragment.updateViewVisibility()
                return true
            }
        }
        // Moves and other actions are not consumed.
        return false
    }

}
