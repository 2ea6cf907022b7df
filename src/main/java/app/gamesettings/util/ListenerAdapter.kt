/*
 * Adapts one target object to four callback interfaces and casts it to the type each callback
 * needs. The target must match the interface that is actually invoked, or a ClassCastException
 * follows.
 */
package app.gamesettings.util

import android.os.RemoteException
import androidx.preference.Preference
import app.prinodor.PrinodorConfig
import app.function.ActionBlock
import n4.Logger
import com.customer.feedback.sdk.FeedbackHelper
import com.customer.feedback.sdk.feedbacka
import com.oplus.drs.statistics.record.DrsRecorder
import com.oplus.drs.statistics.util.Supplier
import prinodor.ResponseCallback
import prinodor.PrinodorResponse
import prinodor.TransferCallback

class ListenerAdapter(val target: Any) :
    Preference.OnPreferenceClickListener,
    feedbacka.feedbackb,
    Supplier<Any?>,
    ResponseCallback {
    override fun onResponse(response: PrinodorResponse) {
        // A RemoteException from the transfer callback is logged and swallowed.
        val callback = target as TransferCallback
        val config = PrinodorConfig.INSTANCE
        try {
            callback.onResponse(response)
        } catch (remoteException: RemoteException) {
            Logger.w("Prinodor->RemoteTransfer", "failed to asyncCall and exception is %s", remoteException.toString())
        }
    }

    override fun get(): Any? {
        return DrsRecorder.extractEventAccessError(target as Exception)
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        val action = target as ActionBlock
        // A click inside the rapid-click window is reported as handled without running the action.
        return if (NavigationUtil.isRapidClick()) {
            true
        } else {
            action(preference)
        }
    }

    override fun onResult(success: Boolean, message: String?, data: Any?) {
        // data is cast to a nullable String before it is passed to FeedbackHelper.a with the
        // target as its callback.
        FeedbackHelper.a(
            target as FeedbackHelper.DataCallBack,
            success,
            message,
            data as String?
        )
    }
}
