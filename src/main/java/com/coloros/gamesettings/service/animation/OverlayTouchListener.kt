package com.coloros.gamesettings.service.animation

import android.view.MotionEvent
import android.view.View

/** Touch listener of the animation overlay: it never consumes a touch, so the game below keeps it. */
internal class OverlayTouchListener : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean = false
}
