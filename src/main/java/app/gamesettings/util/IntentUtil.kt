/*
 * Builds component and browse intents, reads the confidentiality system property, and starts
 * activities. The start path guards against null input, unresolved intents and exceptions, and
 * reports each of these failures as false.
 */
package app.gamesettings.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import log.AppLogger
import app.system.ConfidentialProperty

/**
 * Intent 工具类，用于构建各种 Intent
 */
object IntentUtil {
    /**
     * 构建组件 Intent
     */
    fun buildComponentIntent(
        className: String,
        packageName: String = "com.coloros.gamesettings",
        action: String = Intent.ACTION_MAIN
    ): Intent {
        return Intent().apply {
            // Only intents aimed at this app's own package get an action; others carry just the
            // component.
            if (packageName == "com.coloros.gamesettings") {
                setAction(action)
            }
            setClassName(packageName, className)
        }
    }

    /**
     * 构建浏览 Intent（用于打开网页）
     */
    fun buildBrowseIntent(uriString: String, packageName: String? = null): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(uriString)
            addCategory(Intent.CATEGORY_BROWSABLE)
            // Without a package, any activity that matches the view intent may handle the link.
            packageName?.let { setPackage(it) }
        }
    }

    /**
     * 是否支持私密空间
     */
    fun isSupportConfidentiality(): Boolean {
        return try {
            // Only the exact string true enables support; any exception while reading yields
            // false.
            val support = "true" == ConfidentialProperty.get()
            AppLogger.d("SettingUtil", "isSupportConfidentiality: $support")
            support
        } catch (e: Throwable) {
            AppLogger.e("SettingUtil", "Failed to isSupportConfidentiality", e)
            false
        }
    }

    /**
     * 安全启动 Activity
     *
     * @param context 上下文
     * @param intent  要启动的 Intent
     * @param flags   要添加的标志位列表 (可选)
     * @return 是否成功启动
     */
    @SuppressLint("QueryPermissionsNeeded")
    fun startActivitySafely(
        context: Context?,
        intent: Intent?,
        flags: List<Int>? = null
    ): Boolean {
        // A null context or intent returns false before any flag is added.
        if (intent == null || context == null) {
            AppLogger.w(TAG, "startActivitySafely: context or intent is null")
            return false
        }

        return try {
            // Flags are added to the caller's own intent object, as is the extra below.
            flags?.forEach { flag ->
                intent.addFlags(flag)
            }
            // View intents that carry data skip the resolution check and go straight to
            // startActivity; a missing handler there ends in the catch block as false.
            val isViewAddress = intent.action == Intent.ACTION_VIEW && intent.data != null
            if (!isViewAddress && intent.resolveActivity(context.packageManager) == null) {
                AppLogger.w(TAG, "startActivitySafely: no activity found to handle intent: $intent")
                return false
            }
            // 设置来源标记
            intent.putExtra(EXTRA_FROM_GAME_SETTINGS, 1)
            context.startActivity(intent)
            AppLogger.d(
                TAG,
                "startActivitySafely: activity started successfully: $intent, flags: ${intent.flags}"
            )
            true
        } catch (e: Throwable) {
            AppLogger.e(TAG, "startActivitySafely: failed to start activity :${e}")
            false
        }
    }

    private const val TAG = "IntentUtil"

    // Intent extra: 标识来自游戏设置的请求
    const val EXTRA_FROM_GAME_SETTINGS = "key_from_game_settings"
}
