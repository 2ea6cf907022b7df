/*
 * Builds a GameSettingsConfig from XML that comes from a product config file, from the bundled
 * resource R.xml.sys_gamespace_gamesettings, or from a string. All three sources feed the one-pass
 * pull loop in parseConfig. In that XML, the root tag carries version and model. An item named
 * page_config holds groups of page ids, which become a map from group name to id list. Every other
 * item holds entry tags, which become a PageConfig keyed by the item's name.
 * getConfigFromMyProduct turns any failure into ResultUtil.emptyPairHolder(), while
 * getConfigFromRes and parseConfigFromString let parse exceptions reach the caller.
 */
package app.gamesettings.util

import androidx.core.util.ObjectsCompat
import app.kit.ResultUtil
import log.AppLogger
import app.model.GameAddressConfig
import app.model.GameSettingsConfig
import app.model.PageConfig
import com.coloros.gamesettings.R
import com.oplus.cust.OplusCfgFilePolicy

object RusParser {
    fun getConfigFromMyProduct(): GameSettingsConfig {
        return try {

            val productFile =
            OplusCfgFilePolicy.getCfgTopPriorityFile("sys_gamespace_gamesettings.xml", "/etc/", -1)
            // A null result, a missing path or a directory all return the fallback without
            // throwing.
            if (productFile == null || !productFile.exists() || !productFile.isFile) {
                AppLogger.warning("XMLUtil", "getConfigFromMyProduct: file not found or invalid: $productFile")
                return ResultUtil.emptyPairHolder()
            }
            // use closes the stream whether parseConfig returns or throws.
            val cfg = java.io.FileInputStream(productFile).use { fis ->
                val factory = org.xmlpull.v1.XmlPullParserFactory.newInstance()
                factory.isNamespaceAware = true
                val parser = factory.newPullParser()
                parser.setInput(fis, "UTF-8")
                parseConfig(parser)
            }
            AppLogger.debug("XMLUtil", "getConfigFromMyProduct: version=${cfg.version}, model=${cfg.model}")
            cfg

        } catch (e: Exception) {
            AppLogger.error("XMLUtil", "getConfigFromMyProduct: failed to read or parse XML: ${e.message}", e)
            ResultUtil.emptyPairHolder()
        }
    }
    fun getConfigFromRes(): GameSettingsConfig {
        val resources = ObjectsCompat.requireNonNull(NavigationUtil.appContext, "先调用ContextUtil.applicationContext").resources
        // The XmlResourceParser is closed in finally. A parse exception is not caught here and
        // propagates to the caller.
        val parser = resources.getXml(R.xml.sys_gamespace_gamesettings)
        val config = try {
            parseConfig(parser)
        } finally {
            parser.close()
        }
        AppLogger.debug("XMLUtil", "getConfigFromRes: version=${config.version}, model=${config.model}")
        return config
    }
 /**
  * Walks the events once and keeps state in local variables: inPageConfig marks whether the
  * current item is page_config, currentGroupName tracks the open group, and currentEntries
  * collects entries for the open regular item.
  */
 fun parseConfig(parser: org.xmlpull.v1.XmlPullParser): GameSettingsConfig {
        var version = ""
        var model = ""
        val pageLayoutsMap = mutableMapOf<String, MutableList<Int>>()
        val pageConfigsMap = mutableMapOf<String, PageConfig<GameAddressConfig>>()
        var inPageConfig = false
        var currentPageName: String? = null
        var currentGroupName: String? = null
        val currentEntries = mutableListOf<GameAddressConfig>()
        // Begins at the parser's current event, which is handled before the first next(), so a
        // parser that is still positioned at its start is processed from there.
        var eventType = parser.eventType

        while (true) {
            when (eventType) {
                org.xmlpull.v1.XmlPullParser.START_TAG -> when (parser.name) {
                    "game-settings-config" -> {
                        // If the root tag or either attribute is absent, the value stays ""; only
                        // an empty version is logged as a warning.
                        version = parser.getAttributeValue(null, "version") ?: ""
                        model = parser.getAttributeValue(null, "model") ?: ""
                        AppLogger.info(
                            "XMLUtil",
                            "parseGameSettingsConfig: found root tag 'game-settings-config', version='$version', model='$model'"
                        )
                        if (version.isEmpty()) {
                            AppLogger.warning(
                                "XMLUtil",
                                "parseGameSettingsConfig: version attribute is empty or missing!"
                            )
                        }
                    }

                    "item" -> {
                        val itemName = parser.getAttributeValue(null, "name")
                        // Any item not named page_config, including one with no name at all,
                        // starts collecting entries. An unnamed item gets a null currentPageName,
                        // so its entries are dropped when it ends.
                        inPageConfig = itemName == "page_config"
                        if (!inPageConfig) {
                            currentPageName = parser.getAttributeValue(null, "name")
                            currentEntries.clear() // 在 item 开始时清空
                        }
                    }

                    "group" -> if (inPageConfig) {
                        currentGroupName = parser.getAttributeValue(null, "name")
                    }

                    "page" -> if (inPageConfig && currentGroupName != null) {
                        // Copying into a local val lets the non-null value be captured in the
                        // lambda below.
                        val groupName: String = currentGroupName
                        parser.getAttributeValue(null, "id")?.toIntOrNull()?.let { id ->
                            pageLayoutsMap.getOrPut(groupName) { mutableListOf() }.add(id)
                        }
                    }

                    "entry" -> {
                        // Every attribute that is absent becomes "". An entry is appended whatever
                        // tag encloses it, but the start and end of each regular item clear the
                        // list, so only entries inside a regular item reach its PageConfig.
                        val entry = GameAddressConfig(
                            packageName = parser.getAttributeValue(null, "packageName") ?: "",
                            label = parser.getAttributeValue(null, "label") ?: "",
                            imageRes = parser.getAttributeValue(null, "imageRes") ?: "",
                            name = parser.getAttributeValue(null, "name") ?: "",
                            address = parser.getAttributeValue(null, "address") ?: ""
                        )
                        currentEntries.add(entry)
                    }
                }

                org.xmlpull.v1.XmlPullParser.END_TAG -> when (parser.name) {
                    "item" -> {
                        if (!inPageConfig) {
                            // If two items share a name, the later item replaces the earlier one.
                            if (currentPageName != null) {
                                // 复制列表，避免引用问题
                                pageConfigsMap[currentPageName] =
                                    PageConfig(currentEntries.toList(), currentPageName)
                            }
                            currentEntries.clear() // 为下一个 item 做准备
                            currentPageName = null
                        }
                        // Items are treated as flat: the end of any item leaves page_config mode.
                        inPageConfig = false
                    }

                    "group" -> {
                        // Pages that come after a group's end tag and before the next group are
                        // dropped, because the page branch requires a non-null group.
                        currentGroupName = null
                    }
                }
            }
            // Checking for END_DOCUMENT right after next() means the when block never sees that
            // event.
            eventType = parser.next()
            if (eventType == org.xmlpull.v1.XmlPullParser.END_DOCUMENT) {
                break
            }
        }
        // 转换为不可变 Map
        val immutablePageLayouts = pageLayoutsMap.mapValues { it.value.toList() }
        return GameSettingsConfig(version, model, immutablePageLayouts, pageConfigsMap)
    }

 /**
  * Parse errors propagate as exceptions. getConfigFromPreferences catches them and returns its
  * fallback.
  */
 fun parseConfigFromString(xml: String): GameSettingsConfig {
        val factory = org.xmlpull.v1.XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()
        parser.setInput(java.io.StringReader(xml))
        return parseConfig(parser)
    }
}
