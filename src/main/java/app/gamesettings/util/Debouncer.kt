package app.gamesettings.util

import android.os.Handler
import android.os.Looper
import androidx.window.layout.a_2

class Debouncer  {
    // 防抖相关变量
    var lastClickTime = 0L
    /**
     * delay starts at initialDelay, 400 ms, and can be changed later.
     */
    val initialDelay = 400L
    var delay = initialDelay
    val handler = Handler(Looper.getMainLooper())
    var layoutListener: a_2? = null
}
