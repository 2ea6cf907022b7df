/*
 * Forwards each value of the observed data in GameSettingFragment, null included, unchanged to the
 * supplied lambda.
 */
package com.coloros.gamesettings.fragment

import androidx.lifecycle.Observer

/**
 * GameSettingFragment 中的数据变化监听
 *
 */
class GameSettingChangeObserver(
    private val function: (Any?) -> Unit,
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        function.invoke(value)
    }

}
