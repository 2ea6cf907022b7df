package com.coloros.gamesettings.fragment

import android.view.View
import app.gamesettings.util.NavigationUtil

/**
 * Behaviour depends on mode. Mode 0 toggles audio on an AudioEffectFragment, mode 1 runs a (View)
 * -> Unit action, and any other mode does nothing. A payload of the wrong type
 * throws on the cast.
 */
class SwitchClickListener(
    private val mode: Int,
    private val payload: Any?
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val self = payload as AudioEffectFragment
                AudioEffectFragment.toggleAudioPlayback(
                    self.beforeAnimation,
                    self.playBeforeButton,
                    self.afterAnimation,
                    self.playAfterButton
                )
            }

            1 -> {
                @Suppress("UNCHECKED_CAST")
                val action = payload as (View) -> Unit
                // Rapid clicks are dropped. v must be non-null here.
                if (!NavigationUtil.isRapidClick()) {
                    action(v!!)
                }
            }
        }
    }
}
