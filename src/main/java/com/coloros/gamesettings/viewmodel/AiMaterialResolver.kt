/*
 * Maps graphics and screen-light icon types to drawable ids, using the AI icon tables from
 * GraphicsConfig and ScreenLightConfig when AI material is enabled and the plain tables when it is
 * not. The flag is read once per instance, on first use, so a resolver made earlier keeps its
 * first answer.
 */
package com.coloros.gamesettings.viewmodel

import com.coloros.gamesettings.manager.GameSettingsConfigManager
import gamesettings.config.GraphicsConfig
import gamesettings.config.ScreenLightConfig

/**
 * AI 素材开关与图形/亮屏配图映射的统一解析入口。
 */
class AiMaterialResolver {

    /**
     * AI 素材开关状态。
     */
    private val aiMaterialEnabled: Boolean by lazy {
        GameSettingsConfigManager.isAiMaterialEnabled()
    }

    /**
     * 根据配图类型和 AI 开关返回 (原始, 增强) 两张图形图标。
     */
    fun graphicsQualityDrawables(graphicsType: Int): Pair<Int, Int> {
        return if (aiMaterialEnabled) {
            // getValue throws NoSuchElementException for a graphicsType missing from either table.
            GraphicsConfig.graphicsOriginalAiIcons.getValue(graphicsType) to GraphicsConfig.graphicsSuperAiIcons.getValue(graphicsType)
        } else {
            GraphicsConfig.graphicsOriginalIcons.getValue(graphicsType) to GraphicsConfig.graphicsSuperIcons.getValue(graphicsType)
        }
    }

    /**
     * 根据图标类型和 AI 开关返回亮屏配图。
     */
    fun screenLightDrawable(iconType: Int): Int? {
        return if (aiMaterialEnabled) {
            // Unlike the graphics lookup, an unknown iconType returns null here instead of
            // throwing.
            ScreenLightConfig.screenLightAiIcons[iconType]
        } else {
            ScreenLightConfig.screenLightIcons[iconType]
        }
    }
}
