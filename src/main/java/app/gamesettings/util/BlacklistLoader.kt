/*
 * Answers whether the betop joystick blacklist covers all packages, reading the shared cache under
 * its lock and filling it through GamespaceBlacklistConfig when the cache is cold.
 */
package app.gamesettings.util

import android.os.Looper
import log.AppLogger
import java.util.concurrent.Executors

/** Gamespace blacklist fetcher. */
object BlacklistLoader {

    // 单线程 Loader 线程池.
    val loadExecutor = Executors.newSingleThreadExecutor(LoaderThreadFactory(1))

    /**
     * 主线程：仅在缓存已有值时同步可读；否则提交后台任务填充缓存，首次调用返回 false。
     */
    fun isBetopJoystickBlacklistAll(): Boolean {
        synchronized(GamespaceBlacklistConfig.lock) {
            GamespaceBlacklistConfig.cachedBlacklistAll?.let { return it }
        }
        // On the main thread the file read goes to the single loader thread, and false is returned
        // until the cache fills.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AppLogger.w(
                TAG,
                "isBetopJoystickPkgBlacklistAll: cold cache on main thread, async load scheduled, returning false until cached"
            )
            runCatching { loadExecutor.execute { GamespaceBlacklistConfig.loadBlacklistCache() } }
                .onFailure { AppLogger.e(TAG, "schedule blacklist load: ${it.message}", it) }
            return false
        }
        // Off the main thread the load runs inline, then the cache is read again under the lock.
        GamespaceBlacklistConfig.loadBlacklistCache()
        synchronized(GamespaceBlacklistConfig.lock) {
            GamespaceBlacklistConfig.cachedBlacklistAll?.let { return it }
        }
        return false
    }

    private const val TAG = "GamespaceFunctionConfigUtil"
}
