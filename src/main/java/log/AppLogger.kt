/*
 * Sends the app's log calls to the DRS log service while a Settings.System switch is on, and to
 * android.util.Log otherwise. initLogSwitchObserver reads the switch once, and
 * registerLogSwitchObserver keeps the flag in step with later changes. The alias methods forward
 * unchanged to v, d, i, w and e.
 */
package log

import android.content.ContentResolver
import android.database.ContentObserver
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import app.gamesettings.util.NavigationUtil
import com.oplus.drs.base.DrsRuntime
import com.oplus.drs.base.log.LogService

/**
 * The app's logger, writing through the DRS log service (LogService; off the DRS channel that is
 * android.util.Log). Warnings and errors are always printed; debug, info and verbose lines only
 * while the log switch (Settings.System [LOG_SWITCH_KEY]) is on, which also turns the service's
 * logging on and off (with it off, warnings and errors go to android.util.Log directly).
 */
object AppLogger {
    const val LOG_SWITCH_KEY = "game_settings_log_switch"

    @Volatile
    @JvmStatic
    var isLogEnabled: Boolean = false
        set(value) {
            // The flag and the service's own switch change together on every assignment, including
            // the ones the observer makes on the main thread.
            field = value
            LogService.getInstance().setEnableLog(value)
        }

    private var observer: ContentObserver? = null

    @JvmStatic
    fun initLogSwitchObserver() {
        // Without an application context nothing is set up and the flag keeps its value. The
        // service is initialized before the flag is assigned, because the setter calls into it.
        val context = NavigationUtil.appContext ?: return
        DrsRuntime.init(context)
        LogService.getInstance().init(context)
        isLogEnabled = readSwitch(context.contentResolver)
    }

    @JvmStatic
    fun registerLogSwitchObserver(resolver: ContentResolver) {
        // A second call is ignored, so this method registers at most one observer.
        if (observer != null) return
        val switchObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                isLogEnabled = readSwitch(resolver)
            }
        }
        resolver.registerContentObserver(Settings.System.getUriFor(LOG_SWITCH_KEY), false, switchObserver)
        observer = switchObserver
    }

    /**
     * Only a stored value of exactly 1 counts as on. A missing key reads as 0, a value of 2 is
     * off, and any exception from the lookup also gives off.
     */
    private fun readSwitch(resolver: ContentResolver): Boolean =
        runCatching { Settings.System.getInt(resolver, LOG_SWITCH_KEY, 0) == 1 }.getOrDefault(false)

    @JvmStatic fun v(tag: String, msg: String) { if (isLogEnabled) LogService.getInstance().v(tag, msg) }
    @JvmStatic fun d(tag: String, msg: String) { if (isLogEnabled) LogService.getInstance().d(tag, msg) }
    @JvmStatic fun i(tag: String, msg: String) { if (isLogEnabled) LogService.getInstance().i(tag, msg) }
    @JvmStatic fun w(tag: String, msg: String) {
        if (isLogEnabled) LogService.getInstance().w(tag, msg) else Log.w(tag, msg)
    }
    @JvmStatic @JvmOverloads fun e(tag: String, msg: String, t: Throwable? = null) {
        // When the service is used, the throwable's stack trace is appended to the message after a
        // newline, because only a tag and a string are passed to it.
        if (!isLogEnabled) Log.e(tag, msg, t)
        else LogService.getInstance().e(tag, if (t == null) msg else msg + "\n" + Log.getStackTraceString(t))
    }

    @JvmStatic fun verbose(tag: String, msg: String) = v(tag, msg)
    @JvmStatic fun debug(tag: String, msg: String) = d(tag, msg)
    @JvmStatic fun info(tag: String, msg: String) = i(tag, msg)
    @JvmStatic fun log(tag: String, msg: String) = i(tag, msg)
    @JvmStatic fun warn(tag: String, msg: String) = w(tag, msg)
    @JvmStatic fun warning(tag: String, msg: String) = w(tag, msg)
    @JvmStatic @JvmOverloads fun error(tag: String, msg: String, t: Throwable? = null) = e(tag, msg, t)
    @JvmStatic fun errorWithCause(tag: String, msg: String, t: Throwable?) = e(tag, msg, t)
    @JvmStatic fun exception(tag: String, msg: String, t: Throwable?) = e(tag, msg, t)
    @JvmStatic fun logD(tag: String, msg: String) = d(tag, msg)
    @JvmStatic fun logI(tag: String, msg: String) = i(tag, msg)
    @JvmStatic fun logW(tag: String, msg: String) = w(tag, msg)
}
