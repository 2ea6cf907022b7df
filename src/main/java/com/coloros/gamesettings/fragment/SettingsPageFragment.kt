/*
 * Builds the settings page from XML. A game settings switch sends its changes to
 * GameSwitchChangeListener and takes its initial state from the stored privacy_policy_state flag.
 * An open source statement row starts its activity.
 */
package com.coloros.gamesettings.fragment

import android.os.Bundle
import com.coloros.gamesettings.R
import com.coloros.gamesettings.activity.OpenSourceStatementActivity
import com.coloros.gamesettings.base.BasePreferenceFragment
import com.coui.appcompat.preference.COUIJumpPreference
import com.coui.appcompat.preference.COUISwitchPreference
import app.statement.StatementDialogHolder
import app.gamesettings.util.IntentUtil
import app.gamesettings.util.ListenerAdapter
import app.gamesettings.util.SharedPrefs
import androidx.preference.Preference

class SettingsPageFragment : BasePreferenceFragment() {

    /**
     * Lazy, so the holder is built on first access.
     */
    internal val userAgreeDialogHelper by lazy { StatementDialogHolder() }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.game_settings_page_preference)
        // 游戏设置开关
        val enabledSwitch = findPreference<COUISwitchPreference>("game_settings_enabled")
        // setChecked below does not call the change listener, so loading the stored state does not
        // trigger it.
        enabledSwitch?.let { switch ->
            switch.onPreferenceChangeListener = GameSwitchChangeListener(this, switch)
        }
        // 初始化用户及隐私政策开关状态
        enabledSwitch?.setChecked(
            SharedPrefs.getBoolean(
                requireContext(), "privacy_policy_state", false
            )
        )
        // 开源声明
        findPreference<COUIJumpPreference>("open_source_statement")?.let { link ->
            link.onPreferenceClickListener = ListenerAdapter { _: Preference ->
                val intent = IntentUtil.buildComponentIntent(OpenSourceStatementActivity::class.java.name)
                // True is returned whatever the start result, so the click always counts as
                // handled.
                IntentUtil.startActivitySafely(context, intent, null)
                return@ListenerAdapter true
            }
        }
    }
}
