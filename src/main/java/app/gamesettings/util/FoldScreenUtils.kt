package app.gamesettings.util

import android.app.Activity
import androidx.core.util.Consumer
import androidx.window.embedding.SplitController
import androidx.window.embedding.SplitInfo
import log.AppLogger

object FoldScreenUtils {
    fun isActivityEmbedded(activity: Activity): Boolean {
        // Any throwable from SplitController is logged and treated as not embedded.
        return try {
            // androidx.window 1.0.0 has no isActivityEmbedded: the activity is embedded when split
            // is supported and one of the splits last reported to a listener holds it.
            val controller = SplitController.getInstance()
            var isActivityEmbedded = false
            if (controller.isSplitSupported()) {
                val listener = Consumer<List<SplitInfo>> { infos -> isActivityEmbedded = infos.any { it.contains(activity) } }
                controller.addSplitListener(activity, Runnable::run, listener)
                controller.removeSplitListener(listener)
            }
            AppLogger.d(TAG, "isActivityEmbedded,isActivityEmbedded = $isActivityEmbedded")
            isActivityEmbedded
        } catch (throwable: Throwable) {
            AppLogger.e(TAG, "isActivityEmbedded is failed : $throwable")
            false
        }
    }

    private const val TAG = "FoldScreenUtils"
}
