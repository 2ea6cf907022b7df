/*
 * Reads the RUS database XML, stores a non-empty result in shared preferences under
 * rus_gamesettings_xml, logs its parsed version, and clears GameSettingsConfigManager's cache. A
 * null or empty read and any exception are only logged.
 */
package app.gamesettings.util

import android.content.Context
import androidx.core.util.ObjectsCompat
import log.AppLogger
import com.coloros.gamesettings.manager.GameSettingsConfigManager

/**
 * RUS 同步任务
 */
class RusSyncTask : Runnable {
    override fun run() {
        try {
            val xml = RusFetcher.readRusDatabase()
            if (xml != null && xml.isNotEmpty()) {
                // NavigationUtil.appContext must be set before this runs; if it is null,
                // requireNonNull throws and the catch block logs it.
                val context = ObjectsCompat.requireNonNull<Context>(
                    NavigationUtil.appContext,
                    "先调用ContextUtil.applicationContext"
                )
                SharedPrefs.putString(context, "rus_gamesettings_xml", xml)
                // The version is parsed only for the log; a parse failure shows as ? and does not
                // stop the save.
                val version = runCatching {
                    RusParser.parseConfigFromString(xml).version
                }.getOrNull()
                AppLogger.d(
                    TAG,
                    "syncRusToCacheInBackground saved to cache, version=${version ?: "?"}, length=${xml.length}"
                )
                GameSettingsConfigManager.clearCache()
            } else {
                AppLogger.w(TAG, "syncRusToCacheInBackground: RUS return empty")
            }
        } catch (e: Exception) {
            AppLogger.e(TAG, "syncRusToCacheInBackground: failed ${e.message}", e)
        }
    }

    companion object {
        private const val TAG = "RUSUtil"
    }
}
