/*
 * Shows the game settings screen as a preference list: a header, a grid of super settings and
 * three categories of jump rows, all filled from the view model's map each time it emits. onCreate
 * starts the load and records the dark-mode type, and onCreatePreferences finds the header, grid
 * and categories by key. The observer in onViewCreated then fills them and shows or hides each
 * one. Scrolling reports an alpha that fades the header text and sets the activity's background
 * alpha, and a dark-mode switch recolours the grid cards in place.
 */
package com.coloros.gamesettings.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import com.coloros.gamesettings.R
import com.coloros.gamesettings.activity.GameSettingActivity
import com.coloros.gamesettings.base.BasePreferenceFragment
import com.coloros.gamesettings.base.CustomRecycleView
import com.coloros.gamesettings.viewmodel.GameSettingFgViewModel
import com.coloros.gamesettings.widget.GridPreference
import com.coloros.gamesettings.widget.HeaderPreference
import com.coui.appcompat.cardview.COUICardView
import com.coui.appcompat.preference.COUIJumpPreference
import com.coui.appcompat.preference.COUIPreferenceCategory
import log.AppLogger
import app.model.GameSetting
import prefs.AceshotPrefs
import app.gamesettings.util.ListenerAdapter
import app.gamesettings.util.NavigationUtil
import app.gamesettings.util.ThemeUtil

class GameSettingFragment : BasePreferenceFragment(),
    CustomRecycleView.OnAlphaChangeListener {

    /**
     * Built directly with each fragment instance, so a recreated fragment gets a new one and loads
     * again in onCreate.
     */
    private val viewModel = GameSettingFgViewModel()
    private var headerPreference: HeaderPreference? = null
    private var commonCategory: COUIPreferenceCategory? = null
    private var perfSchedCategory: COUIPreferenceCategory? = null
    private var multiExpCategory: COUIPreferenceCategory? = null
    private var serviceCategory: COUIPreferenceCategory? = null
    private var gridPreference: GridPreference? = null
    private var darkType: Int = 0

    override fun getTitleResId(): Int? {
        return 0
    }

    /**
     * Skips the update when the height is unchanged, so repeated calls with the same value do not
     * re-apply the margin.
     */
    override fun onAppBarMeasured(appBarHeight: Int) {
        headerPreference?.takeIf { it.topMargin != appBarHeight }?.let {
            it.topMargin = appBarHeight
            it.applyTopMargin()
        }
    }

    override fun getContentTopInset(): Int {
        return resources.getDimensionPixelSize(R.dimen.common_13dp)
    }

    override fun onAlphaChanged(alpha: Float) {
        headerPreference?.let {
            val titleView = it.titleView
            // If the title view is null, null != alpha is true, so the description alpha is still
            // set while the title write does nothing.
            if (titleView?.alpha != alpha) {
                titleView?.alpha = alpha
                it.descriptionView?.alpha = alpha
            }
        }
        // Inverse of the header alpha on a 0 to 255 scale: alpha 1 gives 0, and alpha 0.25 gives
        // (0.75 * 255).toInt() = 191.
        val backgroundAlpha = ((1 - alpha) * 255).toInt()
        //滑动时调整浸窗背景透明度
        (activity as? GameSettingActivity)?.updateBackgroundAlpha(AceshotPrefs.clamp(backgroundAlpha, 255))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading starts before the view exists, and results arrive through uiDataHashMap, which
        // onViewCreated observes.
        viewModel.dataLoad()
        // The dark-mode type is stored here and compared in onConfigurationChanged to detect a
        // theme switch. The same value is also given to the grid for its card colours.
        darkType = ThemeUtil.getCurrentDarkType()
        AppLogger.info(TAG, "onCreate")
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        addPreferencesFromResource(R.xml.game_settings_preference)
        // Each key must match the preference XML; a missing key leaves its field null, and every
        // later update for it is skipped.
        headerPreference = findPreference("setting_header")
        gridPreference = findPreference("super_grid_preference")
        commonCategory = findPreference(CATEGORY_KEY_COMMON)
        perfSchedCategory = findPreference(CATEGORY_KEY_PERF_SCHED)
        multiExpCategory = findPreference(CATEGORY_KEY_MULTI_EXP)
        serviceCategory = findPreference(CATEGORY_KEY_SERVICE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner, so updates stop when the view is destroyed and resume on a
        // new view.
        viewModel.uiDataHashMap.observe(viewLifecycleOwner, GameSettingChangeObserver {
            @Suppress("UNCHECKED_CAST")
            val map = it as HashMap<String, Any>
            // A map value that is not a list throws on the cast, and the failure path empties all
            // four categories; steps already done in this pass stay done.
            runCatching {
                @Suppress("UNCHECKED_CAST")
                val superGameSettings = map["super_grid_preference"] as List<GameSetting>?
                @Suppress("UNCHECKED_CAST")
                val perfSchedSettings = map[CATEGORY_KEY_PERF_SCHED] as List<GameSetting>?
                @Suppress("UNCHECKED_CAST")
                val multiExpSettings = map[CATEGORY_KEY_MULTI_EXP] as List<GameSetting>?
                @Suppress("UNCHECKED_CAST")
                val serviceSettings = map[CATEGORY_KEY_SERVICE] as List<GameSetting>?
                superGameSettings?.let { items ->
                    gridPreference?.let {
                        // The grid is only updated when the map holds a list for it; a null entry
                        // keeps the old items but still hides the common category below.
                        it.items = items
                        it.darkType = darkType
                        it.notifyChanged()
                    }
                }
                updateCategory(perfSchedCategory, perfSchedSettings)
                updateCategory(multiExpCategory, multiExpSettings)
                updateCategory(serviceCategory, serviceSettings)
                headerPreference?.isVisible = true
                // Each category is shown only for a non-empty list, so a null or empty list hides
                // it.
                commonCategory?.isVisible = !superGameSettings.isNullOrEmpty()
                perfSchedCategory?.isVisible = !perfSchedSettings.isNullOrEmpty()
                multiExpCategory?.isVisible = !multiExpSettings.isNullOrEmpty()
                serviceCategory?.isVisible = !serviceSettings.isNullOrEmpty()
            }.onFailure {
                commonCategory?.removeAll()
                perfSchedCategory?.removeAll()
                multiExpCategory?.removeAll()
                serviceCategory?.removeAll()
                AppLogger.error(TAG, "uiDataHashMap.observe : $it.toString()")
            }
        })
    }

    /**
     * Syncs rows to the list by position and reuses rows instead of rebuilding them. With 5 rows
     * and 3 settings, indices 4 and 3 are removed and 0 to 2 are rebound. With 2 rows and 4
     * settings, 0 and 1 are rebound and rows for 2 and 3 are created.
     */
    private fun updateCategory(
        category: COUIPreferenceCategory?,
        settings: List<GameSetting>?
    ) {
        val existingCount = category?.preferenceCount ?: 0
        val targetCount = settings?.size ?: 0
        // 1. 删除多余的Preference
        if (existingCount > targetCount) {
            // Removing from the end keeps the indexes still to be removed valid.
            for (index in existingCount - 1 downTo targetCount) {
                category?.removePreference(category.getPreference(index))
            }
        }
        // 2. 更新或创建Preference
        settings?.forEachIndexed { index, item ->
            val key = "${item.id}"
            // existingCount is the count before trimming, but trimming stops at targetCount, so
            // every index below it still has a row.
            if (index < existingCount) {
                // 查找对应位置的Preference
                val preference = category?.getPreference(index) as? COUIJumpPreference
                preference?.let { bindPreference(it, item, key) }
            } else {
                // 创建新的Preference
                val newPreference = runCatching {
                    createNewPreference(item, key)
                }.onFailure {
                    AppLogger.error(TAG, "createNewPreference e:$it item:$item")
                }.getOrNull()
                newPreference?.let { category?.addPreference(it) }
            }
        }
    }

    private fun createNewPreference(
        item: GameSetting,
        key: String
    ): COUIJumpPreference {
        return COUIJumpPreference(context).also { preference ->
            bindPreference(preference, item, key)
        }
    }

    private fun bindPreference(preference: COUIJumpPreference, item: GameSetting, key: String) {
        preference.title = item.titleRes?.let { getString(it) }
        preference.key = key
        // Replaces the row's earlier listener, so a reused row opens the setting it now shows.
        preference.setOnPreferenceClickListener(ListenerAdapter { _: Preference ->
            NavigationUtil.navigate(preference.context, item)
            true
        })
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): RecyclerView {
        // The layout root must be a CustomRecycleView.
        val recyclerView =
            inflater.inflate(R.layout.fragment_game_setting_bg_layout, parent, false)
                    as CustomRecycleView
        recyclerView.layoutManager = onCreateLayoutManager()
        recyclerView.setEnablePointerDownAction(false)
        recyclerView.setOnAlphaChangeListener(this)
        return recyclerView
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        AppLogger.info(TAG, "onConfigurationChanged")
        // 检查深色模式是否切换
        val newDarkType = ThemeUtil.getCurrentDarkType()
        // Acts only on a dark-mode change, not on every configuration change. Existing card views
        // are recoloured in place. darkType is stored before the container check, so if the
        // container is null, the change is not retried.
        if (darkType != newDarkType) {
            darkType = newDarkType
            gridPreference?.let { gridPref ->
                gridPref.gridContainer?.let { container ->
                    gridPref.darkType = newDarkType
                    // allViews covers the container and all its descendants, so every nested
                    // COUICardView gets the new background.
                    val background = ThemeUtil.getSuperItemBackground(newDarkType)
                    container.allViews.forEach { view ->
                        if (view is COUICardView) {
                            view.setCardBackgroundColor(background)
                        }
                    }
                }
            }
        }
    }

    /**
     * The last three keys both find categories in the XML and read lists from the view model map.
     */
    companion object {
        private const val TAG = "GameSettingsFragment"
        private const val CATEGORY_KEY_COMMON = "setting_common"
        private const val CATEGORY_KEY_PERF_SCHED = "perf_sched_function"
        private const val CATEGORY_KEY_MULTI_EXP = "multi_exp_function"
        private const val CATEGORY_KEY_SERVICE = "service_function"
    }
}
