/*
 * Reads fwNewVersion from the bundled firmware meta JSON once and keeps it in a volatile cache
 * that all callers share. getBundledFwNewVersion returns the cached value, reads inline off the
 * main thread, or schedules loadAndCacheSync on the single loader thread.
 * preloadFirmwareConfigAsync fills the cache before it is needed.
 */
package app.gamesettings.util

import android.content.Context
import android.os.Looper
import log.AppLogger
import java.util.concurrent.Executors
import org.json.JSONObject

/**
 * 读取内置固件元数据 assets/firmware/firmware_meta.json 中的 fwNewVersion。
 */
object FirmwareMetaAsset {

    @Volatile
    var cachedFwNewVersion: String? = null
    val lock = Any()

    val loadExecutor = Executors.newSingleThreadExecutor(LoaderThreadFactory(0))

    /**
     * 主线程：仅在缓存已有值时同步返回；否则提交后台任务将读文件写入缓存，首次返回空。
     */
    fun getBundledFwNewVersion(context: Context): String {
        // Lock-free fast path; the volatile field makes a value written by the loader thread
        // visible here.
        cachedFwNewVersion?.let { return it }
        val app = context.applicationContext
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AppLogger.w(TAG, "getBundledFwNewVersion: cold cache on main thread, scheduling async load")
            loadExecutor.execute { loadAndCacheSync(app) }
            return ""
        }
        return loadAndCacheSync(app)
    }

    /** Reads the bundled firmware version on the loader thread, so later calls find it cached. */
    fun preloadFirmwareConfigAsync(context: Context) {
        val app = context.applicationContext
        loadExecutor.execute { loadAndCacheSync(app) }
    }

    fun loadAndCacheSync(context: Context): String {
        // Checking again under the lock keeps concurrent first calls from reading the asset twice.
        synchronized(lock) {
            cachedFwNewVersion?.let { return it }
            val v = runCatching {
                context.assets.open("firmware/firmware_meta.json").use {
                    JSONObject(it.bufferedReader().readText()).optString("fwNewVersion", "")
                }
            }.onFailure { AppLogger.e(TAG, "loadAndCacheSync: ${it.message}") }
                .getOrDefault("")
            // A failed read also caches the empty string, so the asset is not read again later.
            cachedFwNewVersion = v
            return v
        }
    }

    private const val TAG = "FirmwareMetaAsset"
}
