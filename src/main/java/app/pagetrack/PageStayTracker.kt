package app.pagetrack

import android.os.SystemClock
import prefs.AceshotPrefs

/**
 * Time on page: the activities' sessions (a stack, top = page in front) and the sessions of tab
 * pages by owner. A session counts only foreground time; it is reported once, when it ends.
 */
object PageStayTracker {
    val sessionStack = ArrayDeque<PageSession>()

    val pendingSessions: MutableMap<String, PageSession> = LinkedHashMap()

    /** [fromPageId]: the page the user came from, the last resumed one when the session begins. */
    class PageSession(val pageId: Int, startMs: Long, val fromPageId: Int? = AceshotPrefs.lastPageId) {
        var foregroundStartMs: Long? = startMs

        /** Foreground time of the finished stretches. */
        var foregroundMs: Long = 0
            private set

        fun pauseForeground(nowMs: Long) {
            foregroundStartMs?.let { foregroundMs += (nowMs - it).coerceAtLeast(0) }
            foregroundStartMs = null
        }
    }

    fun popAndReport() {
        sessionStack.removeLastOrNull()?.let { reportPageStay(it) }
    }

    fun reportPageStay(session: PageSession) {
        AceshotPrefs.reportPageStay(session.pageId, session.foregroundMs, session.fromPageId)
    }

    /** The owner's page [pageId] comes to the front; a null id is not tracked. */
    fun beginResume(ownerKey: String, pageId: Int?) {
        if (pageId == null) return
        val now = SystemClock.elapsedRealtime()
        val session = pendingSessions[ownerKey]
        if (session != null && session.pageId == pageId) {
            if (session.foregroundStartMs == null) session.foregroundStartMs = now
            return
        }
        session?.let {
            it.pauseForeground(now)
            reportPageStay(it)
        }
        pendingSessions[ownerKey] = PageSession(pageId, now)
    }

    /** The owner's page leaves the front; it ends (and is reported) unless it is being recreated. */
    fun beginPause(ownerKey: String, isChangingConfigurations: Boolean) {
        val session = pendingSessions[ownerKey] ?: return
        session.pauseForeground(SystemClock.elapsedRealtime())
        if (!isChangingConfigurations) {
            pendingSessions.remove(ownerKey)
            reportPageStay(session)
        }
    }
}
