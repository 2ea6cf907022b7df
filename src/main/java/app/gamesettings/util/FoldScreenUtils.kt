package app.gamesettings.util

import android.app.Activity
import androidx.window.embedding.SplitController
import app.log.AppLogger

object FoldScreenUtils {
    fun isActivityEmbedded2(activity: Activity): Boolean {
        // Any throwable from SplitController is logged and treated as not embedded.
        return try {
            val isActivityEmbedded = SplitController.getInstance().isActivityEmbedded(activity)
            AppLogger.a(TAG, "isActivityEmbedded,isActivityEmbedded = $isActivityEmbedded")
            isActivityEmbedded
        } catch (throwable: Throwable) {
            AppLogger.b(TAG, "isActivityEmbedded is failed : $throwable")
            false
        }
    }

    private const val TAG = "FoldScreenUtils"
}
