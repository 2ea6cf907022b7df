/*
 * Starts the application: warms caches and config in the background, registers broadcast, logging,
 * device-id, feedback and tracking services, and installs a lifecycle listener that times page
 * stays. The listener counts started activities and works on PageStayTracker's session stack.
 * Resuming a mapped activity pushes a new session or restarts the top one's foreground time.
 * Pausing stops that time, and finishing or destroying pops the session and reports it. When the
 * started count drops to zero outside a configuration change, the top session and every pending
 * session are paused and reported, and the pending map is cleared.
 */
package com.coloros.gamesettings

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.SystemClock

import prefs.AceshotPrefs
import app.gamesettings.util.BlacklistLoader
import app.gamesettings.util.FirmwareMetaAsset
import app.gamesettings.util.GamespaceBlacklistConfig
import app.gamesettings.util.NavigationUtil
import log.AppLogger
import app.pagetrack.ActivityPageIds
import app.pagetrack.PageStayTracker
import app.upload.UploadLogger

import com.coloros.gamesettings.base.TabViewPagerActivity
import com.coloros.gamesettings.manager.RUSBroadCastReceiver
import com.coloros.gamesettings.util.DeviceUtil
import com.customer.feedback.sdk.FeedbackHelper
import com.oplus.drs.statistics.OplusTrack

open class BaseApplication : Application() {

    /**
     * Counts activities between onStart and onStop; reaching zero in onActivityStopped is treated
     * as the whole app leaving the foreground.
     */
    private var startedActivityCount = 0

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Set in attachBaseContext, which runs before onCreate, so code run during onCreate can
        // already read NavigationUtil.appContext.
        NavigationUtil.appContext = this
    }

    override fun onCreate() {
        super.onCreate()
        // 预热游戏空间功能点屏蔽名单缓存
        runCatching {
            // runCatching only catches failures from submitting the task, such as a rejected
            // execute; the load itself runs on the executor thread.
            BlacklistLoader.loadExecutor.execute { GamespaceBlacklistConfig.loadBlacklistCache() }
        }.onFailure {
            AppLogger.error("GamespaceFunctionConfigUtil", "warmUpBlacklistCacheAsync: ${it.message}", it)
        }
        // Preload firmware config on a background executor
        FirmwareMetaAsset.preloadFirmwareConfigAsync(applicationContext)
        RUSBroadCastReceiver.register(this)
        // The listener property is declared further down but is initialised when the instance is
        // constructed, so it is non-null by the time onCreate runs.
        registerActivityLifecycleCallbacks(activityLifecycleListener)
        AppLogger.initLogSwitchObserver()
        AppLogger.registerLogSwitchObserver(contentResolver)
        DeviceUtil.deviceIdUtil.ensureInit("DeviceIdUtil-InitThread")
        // A failure in the feedback SDK only logs a warning and does not stop app start.
        runCatching {
            FeedbackHelper.getInstance(this)
            FeedbackHelper.setUploadListener(UploadLogger())
        }.onFailure {
            AppLogger.warn("FeedbackUtil", "initSDK fail ")
        }
        OplusTrack.getInstance("OPLUS_TRACK_APP_ID").init(this, null, true)
    }

    private inner class ActivityLifecycleListener : ActivityLifecycleCallbacks {

        override fun onActivityStarted(activity: Activity) {
            startedActivityCount++
        }

        override fun onActivityStopped(activity: Activity) {
            // Clamped so a stop without a matching start cannot drive the count below zero.
            startedActivityCount = (startedActivityCount - 1).coerceAtLeast(0)
            // Stops caused by a configuration change end no session: the new instance starts at once.
            if (activity.isChangingConfigurations) return
            // Example: two started activities give a count of 2; the first stop leaves 1 and
            // reports nothing; the last stop reaches 0 and flushes every session.
            if (startedActivityCount == 0) {
                val now = SystemClock.elapsedRealtime()
                val top = PageStayTracker.sessionStack.lastOrNull()
                top?.let {
                    // As on every reporting path here, the session's foreground time is stopped
                    // with the same timestamp before it is popped and reported.
                    it.pauseForeground(now)
                    PageStayTracker.popAndReport()
                }
                val snapshot = PageStayTracker.pendingSessions
                snapshot.values.forEach {
                    it.pauseForeground(now)
                    PageStayTracker.reportPageStay(it)
                }
                // Cleared after reporting so the same sessions are not reported again on the next
                // trip to the background.
                snapshot.clear()
            }
        }

        override fun onActivityResumed(activity: Activity) {
            // TabViewPagerActivity is left out of page tracking in resume, pause and destroy
            // alike.
            if (activity is TabViewPagerActivity) return

            val pageId = ActivityPageIds.getPageId(activity)
            if (pageId != null) {
                val now = SystemClock.elapsedRealtime()
                val stack = PageStayTracker.sessionStack
                val top = stack.lastOrNull()
                // A missing top or a different page starts a new session and stops the clock of
                // the one beneath. The same page returning, for example after a pause, keeps its
                // session and restarts timing only if it was stopped.
                if (top == null || top.pageId != pageId) {
                    top?.pauseForeground(now)
                    stack.addLast(PageStayTracker.PageSession(pageId, now))
                } else {
                    if (top.foregroundStartMs == null) {
                        top.foregroundStartMs = now
                    }
                }
                // Stored for every resumed activity that has a page id, whether or not a new
                // session was pushed.
                AceshotPrefs.setLastPageId(pageId)
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (activity is TabViewPagerActivity) return

            val pageId = ActivityPageIds.getPageId(activity)
            if (pageId != null) {
                val now = SystemClock.elapsedRealtime()
                val stack = PageStayTracker.sessionStack
                val top = stack.lastOrNull()
                if (top != null && top.pageId == pageId) {
                    top.pauseForeground(now)
                    // Only a real finish pops here; on rotation the session stays on top, so the
                    // recreated instance resumes into it through the same-page branch above.
                    if (!activity.isChangingConfigurations && activity.isFinishing) {
                        PageStayTracker.popAndReport()
                    }
                }
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (activity is TabViewPagerActivity) return

            val pageId = ActivityPageIds.getPageId(activity)
            if (pageId == null) return
            // Pops and reports only when this page's session is still on top; any other stack
            // state is left untouched.
            val top = PageStayTracker.sessionStack.lastOrNull() ?: return
            if (top.pageId != pageId) return
            top.pauseForeground(SystemClock.elapsedRealtime())
            PageStayTracker.popAndReport()
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    }

    private val activityLifecycleListener = ActivityLifecycleListener()
}
