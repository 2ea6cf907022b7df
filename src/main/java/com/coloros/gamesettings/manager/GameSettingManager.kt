/*
 * Builds the built-in game settings entries for four page sections and filters each section by the
 * ID list that the page configuration holds for it. getConfigurationHashmap reads pageConfigs from
 * GameSettingsConfigManager and passes each page's ID list to the matching builder. Each builder
 * assembles its fixed entries, some of them gated on device checks, and then calls filterByIds.
 * The common section adds two extra entries only on a oneplus system_ext brand. The service
 * section adds the accessory entry only when the joystick feature is reported and not blacklisted.
 * Nothing is cached here, so every call rebuilds the lists and reruns those checks.
 */
package com.coloros.gamesettings.manager

import android.text.TextUtils
import com.coloros.gamesettings.R
import com.coloros.gamesettings.activity.FourVibActivity
import com.coloros.gamesettings.activity.GameAccessoryActivity
import com.coloros.gamesettings.activity.GameCapabilityActivity
import com.coloros.gamesettings.activity.GameEliteLeagueListActivity
import com.coloros.gamesettings.activity.MiddlePageActivity
import com.coloros.gamesettings.activity.ScreenLightActivity
import com.coloros.gamesettings.base.TabViewPagerActivity
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.wrapper.os.SystemProperties
import log.AppLogger
import app.model.GameSetting
import app.gamesettings.util.BlacklistLoader
import app.gamesettings.util.IntentUtil

class GameSettingManager {
    companion object {
        const val TAG = "SettingDataManager"

        /**
         * Lazily set singleton: getInstance reads it first without a lock and assigns it only
         * inside synchronized(this).
         */
        private var instance: GameSettingManager? = null

        /**
         * 获取GameSettingManager单例实例
         */
        fun getInstance(): GameSettingManager =
            instance ?: synchronized(this) {
                // Second check under the lock, so two threads that both saw null on the fast path
                // still create only one instance.
                instance ?: GameSettingManager().also { instance = it }
            }
    }

    /**
     * 根据ID列表过滤列表
     * 
     * @param list 原始列表
     * @param ids ID列表，如果为null或空则返回全部
     * @return 过滤后的列表（保持原始列表顺序）
     */
    private fun filterByIds(list: List<GameSetting>, ids: List<Int>?): List<GameSetting> =
        if (ids.isNullOrEmpty()) {
            list
        } else {
            // filter walks the built-in list, not ids, so order follows the list. For example, ids
            // [1004, 1001] against 1001,1002,1003,1004 gives 1001 then 1004. IDs that are not in
            // the list are ignored, and duplicates in ids add nothing.
            list.filter { it.id in ids }
        }

    /**
     * 获取公共构建数据列表（常规功能）
     * 
     * @param ids 可选的过滤ID列表，如果为null或空则返回全部
     * @return 公共构建数据列表（保持内置顺序）
     */
    private fun getCommonBuildInDataList(ids: List<Int>? = null): List<GameSetting> {
        // The brand check runs on every call. If SystemProperties.get throws, the failure is
        // logged and the Result keeps the exception, so getOrNull below yields null and the
        // brand-only entries are left out.
        val isOnePlusResult =
            runCatching {
                val brand = SystemProperties.get("ro.oplus.image.system_ext.brand")
                val result = TextUtils.equals(brand, "oneplus")
                AppLogger.info("SettingUtil", "isSupportOHModel: KEY_SYSTEM_EXT_BRAND='$brand', isOnePlus=$result")
                result
            }.onFailure { e ->
                AppLogger.error("SettingUtil", "Failed to check support one plus", e)
            }

        // Entries are added in display order. This section uses IDs 1001 to 1004; the other
        // builders use the 2000, 3000 and 4000 ranges.
        val list =
            buildList {
                add(
                    GameSetting(
                        1001,
                        R.drawable.ic_item_capability,
                        R.string.gs_main_coloros_game_capability,
                        R.string.gs_main_coloros_game_capability_desc,
                        "com.coloros.gamesettings",
                        IntentUtil.buildComponentIntent(GameCapabilityActivity::class.java.name),
                    ),
                )
                add(
                    GameSetting(
                        1002,
                        R.drawable.ic_item_assistant,
                        R.string.gs_main_assistant,
                        R.string.gs_main_assistant_desc,
                        "com.coloros.gamesettings",
                        IntentUtil.buildComponentIntent(
                            MiddlePageActivity::class.java.name,
                            action = "com.coloros.gamesettings.action.GAME_ASSISTANT",
                        ),
                    ),
                )
                // Only a successful check that returns true adds 1003 and 1004. A false or failed
                // check skips both, so a page config asking for 1003 yields nothing for it on
                // other brands.
                if (isOnePlusResult.getOrNull() == true) {
                    add(
                        GameSetting(
                            1003,
                            R.drawable.ic_item_architecture,
                            R.string.gs_main_architecture,
                            R.string.gs_main_architecture_desc,
                            "com.coloros.gamesettings",
                            IntentUtil.buildComponentIntent(
                                MiddlePageActivity::class.java.name,
                                action = "com.coloros.gamesettings.action.GAME_ARCHITECTURE",
                            ),
                        ),
                    )
                    add(
                        GameSetting(
                            1004,
                            R.drawable.ic_item_elite,
                            R.string.gs_main_peace_elite_league,
                            R.string.gs_main_peace_elite_league_desc,
                            "com.coloros.gamesettings",
                            IntentUtil.buildComponentIntent(
                                GameEliteLeagueListActivity::class.java.name,
                            ),
                        ),
                    )
                }
            }

        return filterByIds(list, ids)
    }

    /**
     * A fixed four-entry list, 3001 to 3004, built with named arguments, so icon and description
     * fall back to GameSetting's defaults. The two TabViewPagerActivity entries differ only by
     * their action.
     */
    private fun getMultiBuildInDataList(ids: List<Int>? = null): List<GameSetting> {
        val list =
            listOf(
                GameSetting(
                    3001,
                    titleRes = R.string.gs_main_graphics_quality,
                    packageName = "com.coloros.gamesettings",
                    intent = IntentUtil.buildComponentIntent(
                        TabViewPagerActivity::class.java.name,
                        action = "com.coloros.gamesettings.action.GRAPHICS_SUPER_RESOLUTION",
                    ),
                ),
                GameSetting(
                    3002,
                    titleRes = R.string.gs_main_audio_effect,
                    packageName = "com.coloros.gamesettings",
                    intent = IntentUtil.buildComponentIntent(
                        TabViewPagerActivity::class.java.name,
                        action = "com.coloros.gamesettings.action.AUDIO_ENHANCEMENT",
                    ),
                ),
                GameSetting(
                    3003,
                    titleRes = R.string.gs_main_4d_vib,
                    packageName = "com.coloros.gamesettings",
                    intent = IntentUtil.buildComponentIntent(
                        FourVibActivity::class.java.name,
                    ),
                ),
                GameSetting(
                    3004,
                    titleRes = R.string.gs_main_screen_light,
                    packageName = "com.coloros.gamesettings",
                    intent = IntentUtil.buildComponentIntent(
                        ScreenLightActivity::class.java.name,
                    ),
                ),
            )

        return filterByIds(list, ids)
    }

    /**
     * A fixed three-entry list, 2001 to 2003, with title, package and intent only. 2001 and 2002
     * open TabViewPagerActivity and are told apart by action.
     */
    private fun getPerfSchedBuildInDataList(ids: List<Int>? = null): List<GameSetting> {
        val list =
            listOf(
                GameSetting(
                    2001,
                    titleRes = R.string.gs_main_frame_rate,
                    packageName = "com.coloros.gamesettings",
                    intent = IntentUtil.buildComponentIntent(
                        TabViewPagerActivity::class.java.name,
                        action = "com.coloros.gamesettings.action.FRAME_RATE_SUPER",
                    ),
                ),
                GameSetting(
                    2002,
                    titleRes = R.string.gs_main_control,
                    packageName = "com.coloros.gamesettings",
                    intent = IntentUtil.buildComponentIntent(
                        TabViewPagerActivity::class.java.name,
                        action = "com.coloros.gamesettings.action.CONTROL_RAPID_TOUCH",
                    ),
                ),
                GameSetting(
                    2003,
                    titleRes = R.string.gs_main_network,
                    packageName = "com.coloros.gamesettings",
                    intent = IntentUtil.buildComponentIntent(
                        MiddlePageActivity::class.java.name,
                        action = "com.coloros.gamesettings.action.GAME_NETWORK",
                    ),
                ),
            )

        return filterByIds(list, ids)
    }

    /**
     * 4002 and 4003 are always built, but 4001 only when shouldShowGameAccessorySettingsEntry
     * returns true. For example, ids [4001] on a device without accessory support gives an empty
     * list.
     */
    private fun getServiceBuildInDataList(ids: List<Int>? = null): List<GameSetting> {
        val items =
            buildList {
                if (shouldShowGameAccessorySettingsEntry()) {
                    add(
                        GameSetting(
                            4001,
                            titleRes = R.string.gs_main_accessories,
                            packageName = "com.coloros.gamesettings",
                            intent = IntentUtil.buildComponentIntent(
                                GameAccessoryActivity::class.java.name,
                            ),
                        ),
                    )
                }
                add(
                    GameSetting(
                        4002,
                        titleRes = R.string.gs_main_exp_field,
                        packageName = "com.coloros.gamesettings",
                        intent = IntentUtil.buildComponentIntent(
                            MiddlePageActivity::class.java.name,
                            action = "com.coloros.gamesettings.action.EXP_FIELD_DELTA",
                        ),
                    ),
                )
                add(
                    GameSetting(
                        4003,
                        titleRes = R.string.gs_main_help_and_feed_back,
                        packageName = "com.coloros.gamesettings",
                        intent = IntentUtil.buildComponentIntent(
                            MiddlePageActivity::class.java.name,
                            action = "com.coloros.gamesettings.action.HELP",
                        ),
                    ),
                )
            }
        return filterByIds(items, ids)
    }

    /**
     * Decides in two steps. First, the joystick feature flag must be reported true. Only then is
     * BlacklistLoader consulted, and a blacklist-all result hides the entry.
     */
    private fun shouldShowGameAccessorySettingsEntry(): Boolean {
        val ortResult =
            runCatching {
                val config = OplusFeatureConfigManager.getInstance()
                val ort = config.hasFeature("oplus.software.joystick.game_betop_joystick_support")
                AppLogger.info("SettingUtil", " check support ort:$ort")
                ort
            }.onFailure { e ->
                AppLogger.error("SettingUtil", "Failed to check support ort", e)
            }

        // An exception from OplusFeatureConfigManager leaves the Result failed, and getOrNull
        // turns that into null, so it counts as unsupported, the same as false.
        val ortSupported = ortResult.getOrNull() == true
        if (!ortSupported) {
            AppLogger.info(
                TAG,
                "Game accessory entry: show=false, ortSupported=false (betop joystick blacklist not evaluated)",
            )
            // 未检测到外设能力时直接不展示入口，不再检查黑名单
            return false
        }

        // This step is reached only after the feature check passed. It is not wrapped in
        // runCatching, so an exception from BlacklistLoader propagates out through
        // getConfigurationHashmap.
        val isBetopJoystickBlacklistAll = BlacklistLoader.isBetopJoystickBlacklistAll()
        val show = !isBetopJoystickBlacklistAll
        AppLogger.info(
            TAG,
            "Game accessory entry: show=$show, ortSupported=true, betopJoystickBlacklistAll=$isBetopJoystickBlacklistAll",
        )
        return show
    }

    /**
     * Maps each UI section key to its filtered list. The section key and the page config key
     * differ: for example, super_grid_preference reads general_capability. A page config key that
     * is missing gives null, which filterByIds treats as show all.
     */
    fun getConfigurationHashmap(): HashMap<String, List<GameSetting>> {
        // The first call triggers the config load and cache in GameSettingsConfigManager. After
        // clearCache, the next call here reloads.
        val pageConfigs = GameSettingsConfigManager.getGameSettingsConfig().pageConfigs
        val buildInData =
            mapOf<String, List<GameSetting>>(
                "super_grid_preference" to getCommonBuildInDataList(pageConfigs["general_capability"]),
                "perf_sched_function" to getPerfSchedBuildInDataList(pageConfigs["performance_scheduling"]),
                "multi_exp_function" to getMultiBuildInDataList(pageConfigs["multi_experience"]),
                "service_function" to getServiceBuildInDataList(pageConfigs["game_service"]),
            )

        AppLogger.debug(TAG, "getConfigurationHashmap, buildInData = $buildInData")

        // Copies the read-only map into a new mutable HashMap on each call, so callers can change
        // it without affecting later results.
        return HashMap(buildInData)
    }
}
