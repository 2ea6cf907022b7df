/*
 * Adapts a lambda to a LiveData Observer, passing every value, null included, straight through.
 */
package com.coloros.gamesettings.fragment

import androidx.lifecycle.Observer

class GameDetailChangeObserver(private val function: (Any?) -> Unit) :Observer<Any?> {

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

}
