/*
 * Logs the feedback SDK's upload result at debug level.
 */
package app.upload

import log.AppLogger
import com.customer.feedback.sdk.FeedbackHelper

class UploadLogger : FeedbackHelper.UploadListener {
    override fun onUploaded(success: Boolean) {
        AppLogger.d("FeedbackUtil", "feedback upload done checked=$success")
    }
}
