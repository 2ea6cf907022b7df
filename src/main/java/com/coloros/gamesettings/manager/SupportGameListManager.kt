/*
 * Lazily created singleton that looks up GameAddressConfig entries by item name through
 * GameSettingsConfigManager. It returns an empty list when the name is absent from the cached
 * configuration.
 */
package com.coloros.gamesettings.manager

import app.model.GameAddressConfig

class SupportGameListManager {
    companion object {
        const val TAG = "SupportGameListManager"

        private var instance: SupportGameListManager? = null

        /**
         * 获取SupportGameListManager单例实例
         */
        fun getInstance(): SupportGameListManager =
            instance ?: synchronized(this) {
                instance ?: SupportGameListManager().also { instance = it }
            }
    }

    /**
     * 获取配置列表
     */
    fun getConfigurationList(supportType: String): List<GameAddressConfig> =
        GameSettingsConfigManager.getConfigEntries(supportType)
}
