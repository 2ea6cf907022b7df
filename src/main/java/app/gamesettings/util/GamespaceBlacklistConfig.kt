/*
 * Decides whether the customization config lists ALL in the betop joystick package blacklist.
 * readJsonText prefers the top-priority file from OplusCfgFilePolicy and falls back to the
 * my_product copy. readBlacklist parses it and turns IO or JSON failures into false, and
 * loadBlacklistCache stores the result once, under lock, for BlacklistLoader.
 */
package app.gamesettings.util

import log.AppLogger
import com.oplus.cust.OplusCfgFilePolicy
import java.io.File
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/** 定制包只读文件：/etc/extension/sys_gamespace_function.json 中的 betop 手柄黑名单. */
object GamespaceBlacklistConfig {

    private const val TAG = "GamespaceFunctionConfigUtil"
    internal const val SYS_JSON_FILE_NAME = "sys_gamespace_function.json"
    internal const val CFG_SYS_EXTENSION_DIR = "/etc/extension/"

    /**
     * Null means not yet loaded; it is read and written under lock.
     */
    var cachedBlacklistAll: Boolean? = null
    val lock = Any()

    fun loadBlacklistCache() {
        synchronized(lock) {
            if (cachedBlacklistAll == null) {
                cachedBlacklistAll = readBlacklist()
            }
        }
    }

    /** Pure parsing: synchronous I/O is in [readJsonText]. */
    fun parseBlacklistAll(json: String): Boolean {
        val blackArray = JSONObject(json)
            .optJSONArray("game_betop_joystick_pkg_black_list")
            ?: return false
        // Only a one-element array holding exactly ALL counts: ["ALL"] gives true, while ["ALL",
        // "x"] or ["x"] give false.
        return blackArray.length() == 1 && "ALL" == blackArray.optString(0)
    }

    fun readBlacklist(): Boolean {
        try {
            val json = readJsonText() ?: return false
            return parseBlacklistAll(json)
        } catch (e: IOException) {
            AppLogger.e(TAG, "readBlacklist: io ${e.message}", e)
        } catch (e: JSONException) {
            AppLogger.e(TAG, "readBlacklist: json ${e.message}", e)
        }
        return false
    }

    fun readJsonText(): String? {
        val cfgFile = runCatching {
            // Any failure or non-File result from the policy lookup becomes null and leads to the
            // fallback path.
            OplusCfgFilePolicy.getCfgTopPriorityFile(SYS_JSON_FILE_NAME, CFG_SYS_EXTENSION_DIR, -1) as? File
        }.getOrNull()
        if (cfgFile != null && cfgFile.exists() && cfgFile.isFile) {
            return cfgFile.readText()
        }

        val file = File("/my_product/etc/extension/$SYS_JSON_FILE_NAME")
        if (file.exists() && file.isFile) {
            return file.readText()
        }
        AppLogger.d(TAG, "readJsonText: file not found")
        return null
    }
}
