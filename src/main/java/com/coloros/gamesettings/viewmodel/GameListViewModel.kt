/*
 * Builds the list of supported games for a support type. On an IO coroutine it reads
 * configurations from SupportGameListManager and merges entries that share a label. It then
 * resolves each entry to the first installed package's icon and label, or to a bundled drawable
 * when no package is installed. The result is sorted and posted to uiData.
 * NavigationUtil.appContext must be set before dataLoad or loadDrawableFromResName runs, or
 * requireNonNull throws.
 */
package com.coloros.gamesettings.viewmodel

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.util.ObjectsCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.coloros.gamesettings.R
import com.coloros.gamesettings.manager.SupportGameListManager
import app.model.GameAddressConfig
import app.gamesettings.util.AppInfo
import app.gamesettings.util.NavigationUtil
import log.AppLogger
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GameListViewModel : ViewModel() {
    companion object {
        private const val TAG = "GameListViewModel"
    }

    /**
     * Filled only by postValue from the background coroutine, so observers receive the sorted list
     * on the main thread.
     */
    var uiData = MutableLiveData<List<AppInfo>>()

    /**
     * Returns at once; each call launches a new coroutine in viewModelScope, which is cancelled
     * when the ViewModel is cleared.
     */
    fun dataLoad(supportType: String) {
        viewModelScope.launch(Dispatchers.IO) {
            dataFilter(supportType)
            AppLogger.logD(TAG, "dataLoad")
        }
    }

    /**
     * Gives callers a non-null icon: the bundled game icon, or a transparent ColorDrawable if that
     * resource cannot be loaded.
     */
    private fun getDefaultDrawable(context: Context): Drawable =
        AppCompatResources.getDrawable(context, R.drawable.ic_item_game_icons)
            ?: ColorDrawable(Color.TRANSPARENT)

    /**
     * Looks up a drawable by its resource entry name in this app's package. An empty name, an
     * unknown name (getIdentifier returns 0) or a failed load all give the default icon.
     */
    fun loadDrawableFromResName(resName: String): Drawable {
        // Throws if NavigationUtil.appContext has not been set yet.
        val context: Context = ObjectsCompat.requireNonNull(NavigationUtil.appContext, "先调用ContextUtil.applicationContext")
        if (resName.isEmpty()) return getDefaultDrawable(context)
        val resourceId = context.resources.getIdentifier(resName, "drawable", context.packageName)
        return if (resourceId != 0) {
            AppCompatResources.getDrawable(context, resourceId) ?: getDefaultDrawable(context)
        } else {
            getDefaultDrawable(context)
        }
    }

    // Returns the info of the first installed package in the list, or null if none is installed.
    private fun getAppInfo(packageNames: List<String>): AppInfo? {
        // An empty list returns null before the context is read.
        if (packageNames.isEmpty()) {
            AppLogger.logW("PackageInfoUtil", "getAppInfo: context or packageNames is null/empty")
            return null
        }
        val context: Context = ObjectsCompat.requireNonNull(NavigationUtil.appContext, "先调用ContextUtil.applicationContext")
        val packageManager = context.packageManager
        for (packageName in packageNames) {
            // Any exception from the lookup, such as an uninstalled package, becomes null so the
            // next name is tried; list order therefore sets priority.
            val appInfo = runCatching {
                val applicationInfo = packageManager.getApplicationInfo(packageName, 0)
                AppInfo(
                    packageManager.getApplicationIcon(applicationInfo),
                    packageManager.getApplicationLabel(applicationInfo),
                    true
                )
            }.getOrNull()
            if (appInfo != null) {
                AppLogger.logI("PackageInfoUtil", "getAppInfo: found for package=$packageName")
                return appInfo
            }
        }
        AppLogger.logI("PackageInfoUtil", "getAppInfo: no installed app found in list: $packageNames")
        return null
    }

    private fun dataFilter(supportType: String){
        val configurations = SupportGameListManager.getInstance().getConfigurationList(supportType)
        // Keeps one entry per label. For example, two "A" configs with packageName "p1, p2" and
        // "p2,p3" merge into "p1,p2,p3": each is split, trimmed, stripped of empty parts and
        // deduplicated in first-seen order.
        val dedupedConfigurations = configurations
            .groupBy { it.label }
            .map { (_, groupedItems) ->
                val mergedPackages = groupedItems
                    .flatMap { item ->
                        item.packageName.split(',')
                            .map { it.trim() }
                            .filter { it.isNotEmpty() }
                    }
                    .distinct()
                    .joinToString(",")

                // The label and image come from the first config of the group, and the last two
                // fields are left blank.
                GameAddressConfig(
                    mergedPackages,
                    groupedItems.first().label,
                    groupedItems.first().imageRes,
                    "",
                    ""
                )
            }

        // Splitting without a trim is enough here because the merged string was already trimmed.
        // Entries with no installed package get the fallback drawable and installed=false.
        val appInfos = dedupedConfigurations.map { config ->
            val packagesArray = config.packageName.split(",")
            getAppInfo(packagesArray)
                ?: AppInfo(loadDrawableFromResName(config.imageRes), config.label, false) }

        // Puts installed apps first, then orders labels with a Chinese-locale Collator, treating a
        // null label as empty.
        val sortedAppInfos = appInfos.sortedWith(
            compareByDescending<AppInfo> { it.installed }  // true 优先
                .thenComparator { a, b ->
                    Collator.getInstance(Locale.CHINESE).compare(a.label?.toString() ?: "", b.label?.toString() ?: "")
                }
        )
        uiData.postValue(sortedAppInfos)
    }
}
