/*
 * Configures the feedback SDK and gives it the ID from DeviceUtil.deviceIdUtil. initFeedback sets
 * the SDK options, then reads the device ID. If none is stored yet and the caller is off the main
 * thread, it waits on the DeviceIdUtil lock and condition until notifyWaiters signals or 4 seconds
 * pass. On the main thread it never waits, so the ID given may be empty.
 */
package app.upload

import android.content.Context
import android.os.Looper
import androidx.core.util.ObjectsCompat
import app.gamesettings.util.NavigationUtil
import log.AppLogger
import com.coloros.gamesettings.R
import com.coloros.gamesettings.util.DeviceUtil
import com.customer.feedback.sdk.FeedbackHelper
import java.util.concurrent.TimeUnit
import kotlin.concurrent.withLock

object FeedbackUtil {

    fun getFeedbackHelper(context: Context?): FeedbackHelper? {
        return runCatching {
            // Falls back to NavigationUtil.appContext when context is null; any exception,
            // including an unset appContext, yields null.
            FeedbackHelper.getInstance(context?.applicationContext ?: ObjectsCompat.requireNonNull(NavigationUtil.appContext, "先调用ContextUtil.applicationContext"))
        }.getOrNull()
    }

    fun formatLog(feature: String?, msg: String?): String {
        // Example: ("sync", null) gives "[sync] "; a null feature prints as "null".
        return String.format("[%s] %s", feature, msg ?: "")
    }

    fun initFeedback() {
        FeedbackHelper.setUserPrivacyBehaviorAgree(true, false)
        FeedbackHelper.setAppNameResId(R.string.game_settings_title)
        FeedbackHelper.setDataSavedCountry(0)
        FeedbackHelper.setLogReminder(true)
        val deviceIdUtil = DeviceUtil.deviceIdUtil
        var id = deviceIdUtil.deviceId
        if (id.isNullOrEmpty()) {
            // 非主线程时等待设备 ID 初始化完成，最多 4 秒
            if (Looper.myLooper() != Looper.getMainLooper() && !deviceIdUtil.initialized) {
                deviceIdUtil.lock.withLock {
                    // Rechecked under the lock: notifyWaiters sets initialized while holding it,
                    // so a signal sent earlier is not waited for.
                    if (!deviceIdUtil.initialized) {
                        runCatching {
                            deviceIdUtil.condition.awaitNanos(TimeUnit.MILLISECONDS.toNanos(4000L))
                        }.onFailure {
                            AppLogger.e("DeviceIdUtil", "lockWait failed: ${it.message}")
                        }
                    }
                }
            }
            // After a timeout or failed init deviceId can still be null, and an empty string is
            // passed.
            id = deviceIdUtil.deviceId ?: ""
        }
        FeedbackHelper.setId(id)
    }

}
