/*
 * Reads the game-settings XML from two sources: a copy cached under the key rus_gamesettings_xml
 * in the app's "preferences" SharedPreferences, which is parsed through RusParser, and the raw xml
 * column of a content provider row. Both methods need NavigationUtil.appContext to be set first,
 * or requireNonNull throws. Neither method lets a failure escape. getConfigFromPreferences falls
 * back to ResultUtil.emptyPairHolder(), and readRusDatabase returns null.
 */
package app.gamesettings.util

import android.content.ContentProviderClient
import android.content.Context
import android.net.Uri
import androidx.core.util.ObjectsCompat
import app.kit.ResultUtil
import log.AppLogger
import app.model.GameSettingsConfig
import java.util.concurrent.Executors

object RusFetcher {
    val UPDATE_LIST_URI =
        Uri.parse("content://com.oplus.romupdate.provider.db/update_list")
    /**
     * A single worker thread, so tasks submitted here run one at a time, in the order they were
     * submitted.
     */
    val EXECUTOR = Executors.newSingleThreadExecutor()

    /** 从 SharedPreferences 读取当前有效的 RUS XML，并解析为 GameSettingsConfig */
    fun getConfigFromPreferences(): GameSettingsConfig {
        // Both a missing key (default "") and a stored empty string end up as null here, which
        // sends them to the no-data branch below.
        val xml = ObjectsCompat.requireNonNull(NavigationUtil.appContext, "先调用ContextUtil.applicationContext")
            .getSharedPreferences("preferences", Context.MODE_PRIVATE)
            ?.getString("rus_gamesettings_xml", "")
            ?.takeIf { it.isNotEmpty() }

        return xml?.takeIf { it.isNotEmpty() }?.let {
            try {
                val cfg = RusParser.parseConfigFromString(it)
                AppLogger.debug("RUSUtil", "getConfigFromSp: version=${cfg.version}")
                cfg
            } catch (e: Exception) {
                AppLogger.error("RUSUtil", "getConfigFromSp: failed to parse cached XML: ${e.message}", e)

                // A parse failure returns the same fallback as the no-data case, so callers cannot
                // tell a corrupt cache from an empty one.
                ResultUtil.emptyPairHolder()
            }
        } ?: run {
            AppLogger.debug("RUSUtil", "getConfigFromSp, no data (empty)")
         ResultUtil.emptyPairHolder()

        }
    }

    /**
     * 从 ROM Update Provider 读取 XML。
     */
    fun readRusDatabase(): String? {
        // Asks only for the version and xml columns of rows whose filtername equals
        // sys_gamespace_gamesettings. The "?" placeholder is bound from selectionArgs.
        val projection = arrayOf("version", "xml")
        val selection = "filtername=?"
        val selectionArgs = arrayOf("sys_gamespace_gamesettings")
        var xmlData: String? = null
        var client: ContentProviderClient? = null

        try {
            val contentResolver = ObjectsCompat.requireNonNull(NavigationUtil.appContext, "先调用ContextUtil.applicationContext").contentResolver
            // An unstable client means a crash in the provider's process does not take this
            // process down with it. A null client is logged and leaves the result null.
            client = contentResolver.acquireUnstableContentProviderClient(UPDATE_LIST_URI)
            if (client != null) {
                val cursor = client.query(UPDATE_LIST_URI, projection, selection, selectionArgs, null)

                if (cursor != null) {
                    // use closes the cursor even when reading a column throws.
                    cursor.use { c ->
                        if (c.count > 0) {
                            val versionIndex = c.getColumnIndex("version")
                            val xmlIndex = c.getColumnIndex("xml")
                            // Only the first matching row is read, and any further rows are
                            // ignored. If a column is absent, getColumnIndex returns -1, the
                            // getter throws, and the catch below leaves xmlData null.
                            if (c.moveToNext()) {
                                xmlData = c.getString(xmlIndex)
                                AppLogger.info(
                                    "RUSUtil",
                                    "readRusDatabase, xml-version=${c.getLong(versionIndex)}"
                                )
                            }
                        } else {
                            AppLogger.warning("RUSUtil", "The Filtrate app cursor is empty !!!")
                        }
                    }
                } else {
                    AppLogger.warning("RUSUtil", "The Filtrate app cursor is null !!!")
                }
            } else {
                AppLogger.warning("RUSUtil", "Failed to acquire content provider client")
            }
        } catch (e: Exception) {
            AppLogger.warning("RUSUtil", "We can not get Filtrate app data from provider,because of ${e.message}")
        } finally {
            client?.close()
        }
        return xmlData
    }
}
