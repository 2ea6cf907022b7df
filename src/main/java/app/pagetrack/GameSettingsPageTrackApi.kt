package app.pagetrack

import android.app.Activity
import prefs.AceshotPrefs

/** Statistics of the main page's navigation. */
object GameSettingsPageTrackApi {
    /** A navigation click from page [fromPageId] to [target]. */
    fun onNavigationClick(context: Activity, fromPageId: Int, target: Int) {
        AceshotPrefs.setLastPageId(fromPageId)
        AceshotPrefs.reportPageClick(target)
    }
}
