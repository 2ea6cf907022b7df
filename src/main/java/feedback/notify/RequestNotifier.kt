/*
 * Turns the keys and values of a request JSON object into RequestData items and hands them to the
 * listener in com.customer.feedback.sdk.feedbacka.f, posting the work to the main thread through
 * MainHandler.
 */
package feedback.notify

import android.text.TextUtils
import app.thread.MainHandler
import com.customer.feedback.sdk.model.RequestData
import org.json.JSONObject

/**
 * 发送消息通知反馈SDK
 */
object RequestNotifier {

    fun notifyRequestMade(requestJson: JSONObject) {
        // The listener is read when the runnable runs; if it is null, no list is built.
        val runnable = Runnable {
            val listener = com.customer.feedback.sdk.feedbacka.f
            if (listener != null) {
                val list: MutableList<RequestData> = ArrayList()
                val iterator = requestJson.keys()
                while (iterator.hasNext()) {
                    val key = iterator.next()
                    val value = requestJson.optString(key)
                    // Values that become empty strings are skipped, as are pairs that fromString
                    // maps to null.
                    if (!TextUtils.isEmpty(value)) {
                        RequestData.fromString(key, value)?.let { list.add(it) }
                    }
                }
                listener.onRequestMade(list)
            }
        }
        MainHandler.handler.post(runnable)
    }
}
