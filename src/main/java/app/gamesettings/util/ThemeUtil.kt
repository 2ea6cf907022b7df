/*
 * Resolves card background colors and the system dark-mode style through
 * NavigationUtil.appContext, which must be set beforehand.
 */
package app.gamesettings.util

import android.content.Context
import android.provider.Settings
import androidx.core.util.ObjectsCompat
import log.AppLogger
import com.coloros.gamesettings.R

/**
 * 主题工具类
 * 主题色相关
 */
object ThemeUtil {
    /**
     * 根据类型获取设置项卡片背景色
     */
    fun getSuperItemBackground(type: Int): Int {
        val context = ObjectsCompat.requireNonNull<Context>(
            NavigationUtil.appContext,
            "先调用ContextUtil.applicationContext"
        )
        // Types 0 and 1 have their own colors; any other value, negative ones included, falls back
        // to background_2.
        return when (type) {
            0 -> context.getColor(R.color.super_item_background_0)
            1 -> context.getColor(R.color.super_item_background_1)
            else -> context.getColor(R.color.super_item_background_2)
        }
    }

    fun getCurrentDarkType(): Int {
        // A missing context or a settings failure yields 0, the same as the default when the key
        // is absent.
        val darkType = try {
            val context = ObjectsCompat.requireNonNull<Context>(
                NavigationUtil.appContext,
                "先调用ContextUtil.applicationContext"
            )
            Settings.System.getInt(context.contentResolver, "DarkMode_style_key", 0)
        } catch (throwable: Throwable) {
            AppLogger.e("DarkTypeUtil", "getCurrentDarkType is failed")
            0
        }
        AppLogger.d("DarkTypeUtil", "getCurrentDarkType darkType = $darkType")
        return darkType
    }

}
