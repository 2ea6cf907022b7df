/*
 * Loads the game settings configuration once, caches it, and serves it to callers such as
 * GameSettingManager and SupportGameListManager. getGameSettingsConfig double-checks the volatile
 * cache under lock; on a miss it runs loadGameSettingsConfig. That load compares the RUS copy kept
 * in preferences with the XML copy, taken from my_product or else from resources, by numeric
 * version. clearCache drops the cache under the same lock, so the next read reloads. A failed load
 * yields an empty holder, which is then cached just like a real config.
 */
package com.coloros.gamesettings.manager

import app.kit.ResultUtil
import log.AppLogger
import app.model.GameAddressConfig
import app.model.GameSettingsConfig
import app.gamesettings.util.RusParser
import app.gamesettings.util.RusFetcher

/**
 * 游戏配置管理器
 *
 * 负责：
 * - 从多个来源加载游戏配置（RUS in SP、Resource XML、my_product）
 * - 提供统一的配置访问接口
 * - 管理配置缓存
 * - 提供配置查询快捷方法
 */
object GameSettingsConfigManager {
    private const val TAG = "GameSettingsConfigManager"

    /**
     * 游戏设置配置缓存
     */
    @Volatile
    private var gameSettingsConfig: GameSettingsConfig? = null
    /**
     * Guards both the lazy load and clearCache. Loading runs while the lock is held, so concurrent
     * first readers wait for a single load.
     */
    private val lock = Any()

    /**
     * 获取游戏配置实例
     *
     * 优先级：
     * 1. RUS in SP（非空且版本不低于 XML 配置时）
     * 2. my_product（非空时）
     * 3. Resource XML（my_product 为空时）
     * 都不可用时使用空配置
     *
     * @return 游戏配置实例
     */
    @JvmStatic
    fun getGameSettingsConfig(): GameSettingsConfig {
        // Double-check locking for thread-safe lazy initialization
        return gameSettingsConfig
            ?: synchronized(lock) {
                // Second read inside the lock: a thread that waited while another thread loaded
                // returns that result instead of loading again.
                gameSettingsConfig
                    ?: loadGameSettingsConfig().also {
                        gameSettingsConfig = it
                    }
            }
    }

    /**
     * 获取指定配置项的配置列表
     *
     * @param itemName 配置项名称
     * @return 配置列表
     */
    @JvmStatic
    fun getConfigEntries(itemName: String): List<GameAddressConfig> =
        getGameSettingsConfig().configItems[itemName]?.entries ?: emptyList()

    /**
     * 根据名称获取游戏地址配置
     *
     * @param entryName 配置项名称
     * @return 游戏地址配置，如果不存在则返回 null
     */
    @JvmStatic
    fun getGameAddressConfig(entryName: String): GameAddressConfig? =
        getConfigEntries("game_address").firstOrNull { it.name == entryName }

    /**
     * 检查是否启用了 AI 素材功能
     *
     * @return 如果启用了 AI 素材返回 true
     */
    @JvmStatic
    fun isAiMaterialEnabled(): Boolean = !getGameSettingsConfig().pageConfigs["ai_asset_source"].isNullOrEmpty()

    /**
     * 清除配置缓存
     *
     * 在配置更新后调用此方法，下次 [getGameSettingsConfig] 时会重新加载配置
     */
    @JvmStatic
    fun clearCache() {
        synchronized(lock) {
            gameSettingsConfig = null
            AppLogger.debug(TAG, "clearCache: cache cleared")
        }
    }

    /**
     * 从多个来源加载游戏配置
     *
     * 加载顺序：
     * 1. 加载 RUS in SP
     * 2. 加载 my_product 中的 XML，为空时加载 Res 资源中的 XML
     * 3. 比较版本，优先选择版本较新的配置
     *
     * @return 游戏配置
     */
    private fun loadGameSettingsConfig(): GameSettingsConfig =
        runCatching {
            // 1. 加载 RUS in SP
            val rusConfig = RusFetcher.getConfigFromPreferences()
            // Empty or non-numeric versions become 0. So such a RUS config still wins against an
            // XML config whose version also parses to 0, because the comparison below uses >=.
            val rusVersionLong = parseVersionToLong(rusConfig.version)

            // 2. 加载 my_product 中的 XML，为空时加载 Res 资源中的 XML
            val myProductConfig = RusParser.getConfigFromMyProduct()
            val resXmlConfig =
                if (!myProductConfig.isEmpty()) {
                    myProductConfig
                } else {
                    RusParser.getConfigFromRes()
                }
            val resXmlVersionLong = parseVersionToLong(resXmlConfig.version)

            // 3. 优先选择版本较新的配置
            val (selectedConfig, selectedSource) =
                when {
                    // Ties go to RUS. For example, RUS 5 against XML 5 selects RUS, while RUS 4
                    // against XML 5 falls through to the XML branch. An empty RUS config is never
                    // chosen, whatever its version.
                    !rusConfig.isEmpty() && rusVersionLong >= resXmlVersionLong -> {
                        Pair(rusConfig, "RUS in SP")
                    }
                    !resXmlConfig.isEmpty() -> {
                        // The identity check only tells which XML source was used, for the log
                        // line.
                        val source = if (resXmlConfig === myProductConfig) "my_product" else "Res XML"
                        Pair(resXmlConfig, source)
                    }
                    else -> {
                        AppLogger.warn(TAG, "getGameSettingsConfig: no valid config found, using empty")
                        Pair(ResultUtil.emptyPairHolder(), "empty")
                    }
                }

            // 4. 打印最终使用的配置信息
            val pageConfigsCount = selectedConfig.pageConfigs.size
            val configItemsCount = selectedConfig.configItems.size
            AppLogger.debug(
                TAG,
                "getGameSettingsConfig: [FINAL CONFIG] source=$selectedSource, " +
                    "version=${selectedConfig.version}, " +
                    "model=${selectedConfig.model}, " +
                    "pageConfigSize=$pageConfigsCount, " +
                    "configItemsSize=$configItemsCount",
            )

            selectedConfig
        }.onFailure { e ->
            AppLogger.error(TAG, "getGameSettingsConfig: failed to load config: ${e.message}", e)
        }.onFailure {
            // Both onFailure blocks only log. getOrElse then supplies the empty holder, which
            // getGameSettingsConfig caches until clearCache is called.
            AppLogger.warn(TAG, "getGameSettingsConfig: using empty config as fallback")
        }.getOrElse { ResultUtil.emptyPairHolder() }

    /**
     * 将版本字符串转换为 long 类型
     */
    private fun parseVersionToLong(versionStr: String): Long {
        // An empty string maps to 0 without a warning. Non-numeric text such as "1.2" also maps to
        // 0 but logs a warning, and "-3" parses to -3.
        if (versionStr.isEmpty()) {
            return 0L
        }
        return versionStr.toLongOrNull()
            ?: run {
                AppLogger.warn(TAG, "parseVersionToLong: failed to parse version '$versionStr', using 0")
                0L
            }
    }
}
