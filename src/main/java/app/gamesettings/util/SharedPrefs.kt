/*
 * Reads and writes booleans and strings in the app's "preferences" SharedPreferences. It also has
 * a path that reads a boolean by parsing that file's XML straight from the app's data directory,
 * for JoystickAnimationService. The two writers differ: putString saves asynchronously, while
 * putBoolean writes synchronously on the calling thread. A null context makes getBoolean return
 * its default and putBoolean do nothing.
 */
package app.gamesettings.util

import android.content.Context
import log.AppLogger
import com.coloros.gamesettings.service.animation.JoystickAnimationService
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

object SharedPrefs {
    /**
     * A null context or an absent key yields defaultValue.
     */
    fun getBoolean(context: Context?, key: String?, defaultValue: Boolean): Boolean =
        context?.getSharedPreferences("preferences", Context.MODE_PRIVATE)
            ?.takeIf { it.contains(key) }
            ?.getBoolean(key, defaultValue)
            ?: defaultValue

    /**
     * apply() updates the in-memory values at once, writes to disk in the background and reports
     * no result.
     */
    fun putString(context: Context, key: String?, value: String) {
        val editor = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
            ?.edit()
        editor?.putString(key, value)
            ?.apply()
    }
    /**
     * commit() blocks until the write finishes, and its success flag is discarded.
     */
    fun putBoolean(context: Context?, key: String?, value: Boolean) {
        context?.getSharedPreferences("preferences", Context.MODE_PRIVATE)
            ?.edit()
            ?.putBoolean(key, value)
            ?.commit()
    }
    /**
     * Reads the XML directly from the platform's shared_prefs location instead of going through
     * SharedPreferences. It returns true when the file or key is missing, when the value attribute
     * is absent, or when an IO, XML or argument error occurs. Exceptions of any other type are not
     * caught.
     */
    fun getBooleanFromFile(service: JoystickAnimationService, key: String?): Boolean {
        var input: FileInputStream? = null
        try {
            val file = File(service.applicationInfo.dataDir + "/shared_prefs/preferences.xml")
            if (!file.exists()) {
                // 文件不存在，返回默认值 true
                return true
            }
            val factory = XmlPullParserFactory.newInstance()
            factory.isNamespaceAware = false
            val parser = factory.newPullParser()

            input = FileInputStream(file)
            parser.setInput(input, "UTF-8")

            var eventType = parser.eventType
            // Returns at the first boolean tag whose name matches the key, so later tags with the
            // same name are never read.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        if (parser.name == "boolean") {
                            val name = parser.getAttributeValue(null, "name")
                            if (name == key) {
                                val valueStr = parser.getAttributeValue(null, "value")
                                // toBoolean is true only for "true" ignoring case. For example,
                                // value="TRUE" gives true and value="1" gives false.
                                val value = valueStr?.toBoolean() ?: true // 默认返回 true
                                AppLogger.info("SharedPreferencesUtil", "getBooleanFromFile: key=$key, value=$value")
                                return value
                            }
                        }
                    }
                }
                eventType = parser.next()
            }
        } catch (e: IOException) {
            AppLogger.warning("SharedPreferencesUtil", "getBooleanFromFile failed: IO error, key=$key, ${e.message}")
        } catch (e: XmlPullParserException) {
            AppLogger.warning("SharedPreferencesUtil", "getBooleanFromFile failed: XML parse error, key=$key, ${e.message}")
        } catch (e: IllegalArgumentException) {
            AppLogger.warning("SharedPreferencesUtil", "getBooleanFromFile failed: invalid argument, key=$key, ${e.message}")
        } finally {
            // Closed on every path, the early returns included.
            input?.close()
        }
        return true // 未找到或读取失败时返回 true
    }
}
