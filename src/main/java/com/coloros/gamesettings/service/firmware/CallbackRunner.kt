package com.coloros.gamesettings.service.firmware

import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.button.SimpleButtonGroupCtrl
import com.coui.appcompat.opensource.COUIOpenSourceStatementAdapter
import org.libpag.PAGFile

/**
 * Runnable that performs one of several deferred calls, chosen by [kind]:
 *  - case 0: passes the string [payload] to the callback in [target]
 *  - case 1: [SimpleButtonGroupCtrl] handling of the button in [payload]
 *  - case 2: [COUIOpenSourceStatementAdapter] handling of the list in [payload]
 *  - otherwise: loads the PAG file at [payload] with the listener in [target]
 */

internal class CallbackRunner(
    val kind: Int,
    val target: Any?,
    val payload: Any?
) : Runnable {
    /** Creates the runner that loads the PAG file at [payload] and reports to [listener]. */

    constructor(
        payload: String,
        listener: PAGFile.LoadListener
    ): this(3, listener, payload)

    /**
     * kind must match the types of target and payload; a mismatch throws ClassCastException here.
     */
    override fun run() {
        when (kind) {
            0 -> {
                // The cast is unchecked because of erasure; a lambda of another type fails only
                // when it is called.
                @Suppress("UNCHECKED_CAST")
                val callback = target as (String) -> Unit
                callback(payload as String)
            }
            1 -> {
                // payload may be null here; it is cast as nullable and passed on as is.
                val button = payload as COUIButton?
                SimpleButtonGroupCtrl.a(target as SimpleButtonGroupCtrl, button)
            }
            2 -> {
                // payload must be an ArrayList; any other List type fails the cast.
                val list = payload as ArrayList<*>
                COUIOpenSourceStatementAdapter.a(target as COUIOpenSourceStatementAdapter, list)
            }
            else -> {
                // Reached by the secondary constructor, which always sets kind to 3.
                val path = payload as String
                val listener = target as PAGFile.LoadListener
                PAGFile.b(path, listener)
            }
        }
    }
}
