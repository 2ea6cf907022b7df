/*
 * Holds the device ID and fills it once from DeviceIdHelper on a background thread, while other
 * threads may wait through the public lock and condition. ensureInit starts that thread, which
 * sets canUpdate, passes the fetched DUID to updateId and then calls notifyWaiters in finally, so
 * waiters wake even if the fetch throws. notifyWaiters sets initialized under the lock before
 * signalling, so a waiter that checks initialized under the same lock does not miss the signal.
 */
package app.deviceid

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.util.ObjectsCompat
import app.gamesettings.util.NavigationUtil
import app.gamesettings.util.SharedPrefs
import log.AppLogger
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class DeviceIdUtil {

    @Volatile
    var deviceId: String? = null
        private set

    @Volatile
    var initialized = false
        private set

    @Volatile
    private var canUpdate: Boolean = false

    /**
     * Building the helper here means constructing DeviceIdUtil already needs
     * NavigationUtil.appContext set.
     */
    private val openIdHelper = DeviceIdHelper()

    private var isEnabled: Boolean = true

    private val started: AtomicBoolean = AtomicBoolean(false)

    val lock: ReentrantLock = ReentrantLock()

    val condition: Condition = lock.newCondition()

    private val handler: Handler = Handler(Looper.getMainLooper())

    fun updateId(id: String?) {
        if (!id.isNullOrEmpty() && id != deviceId) {
            if (!deviceId.isNullOrEmpty()) {
                onIdChanged(deviceId)
            }
            // canUpdate becomes true only in the thread started by ensureInit, so earlier calls
            // save the id to SharedPrefs without keeping it in deviceId.
            if (canUpdate) {
                deviceId = id
            }
            SharedPrefs.putString(ObjectsCompat.requireNonNull(NavigationUtil.appContext, "先调用ContextUtil.applicationContext"), "duid", id)
        }
        // Checked on every call, so null or empty input with no stored id logs the error.
        if (TextUtils.isEmpty(deviceId)) {
            onInitDuidError()
        }
    }

    private fun onIdChanged(previousId: String?) {
        AppLogger.i("DeviceIdUtil", "onIdChanged")
    }

    private fun onInitDuidError() {
        AppLogger.e("DeviceIdUtil", "onInitDuidError")
    }

    /**
     * Reads the DUID once, on a thread named [threadName], then wakes the waiters. Later calls do
     * nothing.
     */
    fun ensureInit(threadName: String) {
        // compareAndSet lets only the first caller start the thread.
        if (!isEnabled || !started.compareAndSet(false, true)) {
            return
        }
        Thread({
            try {
                canUpdate = true
                updateId(openIdHelper.getOpenIds(listOf("duid"))["duid"])
            } finally {
                notifyWaiters()
            }
        }, threadName).start()
    }

    fun notifyWaiters() {
        lock.withLock {
            initialized = true
            runCatching {
                condition.signalAll()
            }.onFailure {
                AppLogger.e("DeviceIdUtil", "signalAll failed: ${it.message}")
            }
        }
    }

}
