package app.thread

import android.os.Handler
import android.os.Looper

/** The handler of the main thread. */
object MainHandler {
    val handler = Handler(Looper.getMainLooper())
}
