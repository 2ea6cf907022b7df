/*
 * Starts settings pages and addresses through IntentUtil.startActivitySafely and throttles clicks
 * with a shared timestamp. appContext is a process-wide context that other helpers read and
 * require to be set first.
 */
package app.gamesettings.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import prefs.AceshotPrefs
import app.model.GameAddressConfig
import app.model.GameSetting
import app.pagetrack.ActivityPageIds
import kotlin.math.abs

/**
 * 导航工具类，提供页面跳转和地址打开功能
 */
@SuppressLint("StaticFieldLeak")
object NavigationUtil {
    // 防止快速点击
    @Volatile
    var lastClickTime: Long = 0

    @Volatile
    var appContext: Context? = null

    /**
     * 导航到指定设置页面
     * @param context 上下文
     * @param setting 游戏设置项
     */
    fun navigate(context: Context?, setting: GameSetting) {
        val intent = setting.intent?.let { Intent(it) }
        val pageId = setting.id
        // Tracked page ids get a flag on a copy of the setting's intent, and the click is reported
        // only after the start succeeds.
        if (pageId != null && intent != null && ActivityPageIds.pageIds.contains(pageId)) {
            intent.putExtra(
                "extra_navigation_click_reported",
                true
            )
        }

        val started = IntentUtil.startActivitySafely(context, intent, setting.flags)
        if (started && pageId != null && ActivityPageIds.pageIds.contains(pageId)) {
            AceshotPrefs.reportPageClick(pageId)
        }
    }

    /**
     * 打开地址（网页或应用链接）
     * @param context 上下文
     * @param config 地址配置
     */
    fun openAddress(context: Context?, config: GameAddressConfig) {
        val address = config.address
        // Blank addresses or ones with no URI scheme are used as an action string bound to the
        // config's package; anything with a scheme opens in a browser.
        val intent = if (address.isBlank() || Uri.parse(address).scheme.isNullOrEmpty()) {
            Intent(address).setPackage(config.packageName)
        } else {
            // 使用默认浏览器打开网址
            IntentUtil.buildBrowseIntent(address)
        }
        IntentUtil.startActivitySafely(context, intent)
    }

    // 防止快速点击
    fun isRapidClick(): Boolean {
        val time = SystemClock.elapsedRealtime()
        // With clicks at 1000 and 1300 ms, the second is rapid; a third at 1500 ms is 500 ms past
        // 1000, so it passes and becomes the new reference.
        if (abs(time - lastClickTime) > 450) {
            lastClickTime = time
            return false
        }
        return true
    }
}
