/*
 * Collects device identifiers requested by name into a string map through the a_2 calls. The names
 * become a bit mask, a_2 is initialized with the application context captured when the helper is
 * built, and its support answer is stored under "support". Only when supported are the ids fetched
 * and the DUID copied. Any exception along the way is logged, and the partly filled map is
 * returned.
 */
package app.deviceid

import android.content.Context
import androidx.core.util.ObjectsCompat
import app.gamesettings.util.NavigationUtil
import log.AppLogger
import com.google.gson.internal.a_2

class DeviceIdHelper {

    /**
     * Throws at construction if NavigationUtil.appContext is not set yet.
     */
    private val appContext: Context = ObjectsCompat.requireNonNull(NavigationUtil.appContext, "先调用ContextUtil.applicationContext")

    fun getOpenIds(neededIds: List<String>): Map<String, String> {
        val context: Context = appContext
        if (neededIds.isEmpty()) {
            return emptyMap()
        }
        // Example: ["duid", "imei"] folds to 0 or 4 or 0 = 4; a list without "duid" stays 0.
        val idParam = neededIds.fold(0) { acc, id ->
            acc or when (id) {
                // DUID 对应的标志位
                "duid" -> 4
                else -> 0
            }
        }
        if (idParam == 0) {
            return emptyMap()
        }
        val resultMap = LinkedHashMap<String, String>(4)
        // runCatching is inline, so the return below leaves getOpenIds itself, with only the
        // support entry.
        runCatching {
            a_2.init(context)
            val isSupported = a_2.isSupported()
            resultMap["support"] = isSupported.toString()
            if (!isSupported) {
                AppLogger.e("DeviceIdHelper", "getOpenIds: not supported")
                return resultMap
            }
            val deviceIds = a_2.getIds(idParam)
            if (neededIds.contains("duid")) {
                resultMap["duid"] = deviceIds.getDUID()
            }
        }.onFailure {
            AppLogger.e("DeviceIdHelper", "getOpenIds failed: ${it.message}")
        }
        return resultMap
    }
}
