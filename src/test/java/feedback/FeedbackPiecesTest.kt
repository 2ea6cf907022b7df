/*
 * Tests two feedback helpers under Robolectric: RequestNotifier, called from a worker thread, must
 * hand the non-empty key/value pairs of a JSON object to the listener assigned to feedbacka.f, and
 * only once the main looper runs, while ByteHexFormatter must give two lowercase hex digits for a
 * byte.
 */
package feedback

import android.os.Looper
import com.customer.feedback.sdk.feedbacka
import feedback.notify.RequestNotifier
import feedback.util.ByteHexFormatter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedbackPiecesTest {
    @Test
    fun requestNotifier_deliversTheNonEmptyPairsToTheListenerOnTheMainThread() {
        val got = mutableListOf<Pair<String, Boolean>>()
        feedbacka.f = feedbacka.RequestListener { list ->
            list.forEach { got += "${it.key}=${it.value}" to (Looper.myLooper() == Looper.getMainLooper()) }
        }
        val thread = Thread { RequestNotifier.notifyRequestMade(JSONObject("""{"url":"/upload","empty":""}""")) }
        thread.start()
        // Joining makes sure the notifier call has returned before the first check.
        thread.join()
        // Nothing arrives before the main looper is idled, so delivery is posted there.
        assertEquals(emptyList<Pair<String, Boolean>>(), got)
        shadowOf(Looper.getMainLooper()).idle()
        // The pair with the empty value is dropped, and the remaining one arrives on the main
        // thread.
        assertEquals(listOf("url=/upload" to true), got)
        feedbacka.f = null
    }

    @Test
    fun byteHexFormatter() {
        // 10 gives "0a" and -1, the byte 0xff, gives "ff".
        assertEquals("0a" to "ff", ByteHexFormatter(10) to ByteHexFormatter(-1))
    }
}
