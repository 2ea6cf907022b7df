/*
 * Posts or updates one ongoing, silent progress notification for firmware installation. Each call
 * registers the low-importance channel and takes the shown value from AceshotPrefs.clamp with
 * TOTAL_PROGRESS. It picks the icon by confidentiality support and posts only if
 * POST_NOTIFICATIONS is granted.
 */
package app.gamesettings.util

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import prefs.AceshotPrefs
import log.AppLogger
import com.coloros.gamesettings.R

/**
 * 固件升级进度通知发送器 (使用 NotificationCompat)
 */
object FwUpgradeNotifier {
    /**
     * 更新升级进度通知
     * @param context 应用上下文
     * @param progress 当前进度 (0-100)
     */
    fun updateUpgradeProgress(context: Context, progress: Int) {

        val appContext = context.applicationContext
        val notificationManagerCompat = NotificationManagerCompat.from(appContext)

        // check whether notifications are enabled for this app.
        if (!notificationManagerCompat.areNotificationsEnabled()) {
            // Disabled notifications are only logged here; building continues, and the permission
            // check below decides whether anything is posted.
            AppLogger.w(TAG, "Notifications disabled for app")
        }

        // 首先确保渠道已创建
        val channelId = "download_channel"
        val channelName = appContext.applicationContext.getString(R.string.gs_notification_firmware_channel_name)
        val channelDesc = appContext.applicationContext.getString(R.string.gs_notification_firmware_channel_description)
        // The channel is registered on every call, before building, so its id exists whenever
        // notify runs; if the service lookup yields null, registration is skipped.
        val channel =
            NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW).apply {
                description = channelDesc
                setShowBadge(false)
            }
        appContext.applicationContext.getSystemService(NotificationManager::class.java)
            ?.createNotificationChannel(channel)

        // 构建通知使用compat (兼容旧版 Android)
        val progressValue = AceshotPrefs.clamp(progress, TOTAL_PROGRESS)
        // Devices that report confidentiality support get update_icon, all others ic_notification.
        val smallIcon = if (IntentUtil.isSupportConfidentiality()) {
            R.drawable.update_icon
        } else {
            R.drawable.ic_notification
        }
        // Ongoing keeps the user from dismissing it during installation, and only-alert-once keeps
        // repeated progress updates silent.
        val notification = NotificationCompat.Builder(appContext, channelId)
            .setContentTitle(appContext.getString(R.string.gs_accessories_title))
            .setContentText(
                appContext.getString(
                    R.string.gs_notification_firmware_upgrade_installing
                )
            )
            .setSmallIcon(smallIcon)
            .setColor(0xFF0071EB.toInt())  // #0071EB 统一图标色
            .setPriority(NotificationCompat.PRIORITY_LOW)
            // Mark this as a progress notification
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setOngoing(true)  // Make it ongoing
            .setOnlyAlertOnce(true)  // Don't alert for subsequent updates
            // Add progress bar with parameters: max, progress, indeterminate
            .setProgress(TOTAL_PROGRESS, progressValue, false)
            .build()

        // Android 13+ 需要 POST_NOTIFICATIONS：未授权时跳过通知。
        if (ContextCompat.checkSelfPermission(
                appContext,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            AppLogger.w(TAG, "updateUpgradeProgress: POST_NOTIFICATIONS not granted, skip notify")
            return
        }

        // The fixed id makes every call replace the same notification rather than add a new one.
        notificationManagerCompat.notify(100861, notification)
        AppLogger.d(TAG, "updateUpgradeProgress: $progressValue%")

    }

    private const val TAG = "FwUpgradeProgressNotify"

    private const val TOTAL_PROGRESS = 100
}
