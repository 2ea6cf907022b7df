package prefs

import app.gamesettings.util.NavigationUtil
import app.gamesettings.util.SharedPrefs
import log.AppLogger
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.coloros.gamesettings.R

/**
 * The app's small shared helpers: flags other components read, the last page id, the statistics
 * calls the pages make, and value helpers.
 */
object AceshotPrefs {
    private const val TAG = "AceshotPrefs"

    /** Base address of the feedback server; the system property `feedback.baseUrl` points it elsewhere. */
    @JvmField
    var baseUrl: String = System.getProperty("feedback.baseUrl", "http://localhost:8080")

    /** Id of the page resumed last: the "from page" of the next click report and of the next page stay session. */
    @Volatile
    var lastPageId: Int? = null
        private set

    fun setLastPageId(pageId: Int) {
        lastPageId = pageId
    }

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        SharedPrefs.putBoolean(NavigationUtil.appContext, key, value)
    }

    /** Statistics: a click that opened the page [pageId]. */
    @JvmStatic
    fun reportPageClick(pageId: Int) {
        AppLogger.d(TAG, "reportPageClick: $pageId from $lastPageId")
        val from = lastPageId
        com.oplus.drs.statistics.OplusTrack.onCommon("gamesettings_page", "page_click",
            buildMap { put("page_id", "$pageId"); if (from != null) put("from_page_id", "$from") })
    }

    /** Statistics: the outcome of reading the accessory's firmware version. */
    @JvmStatic
    fun recordResult(version: String, result: String) {
        AppLogger.d(TAG, "recordResult: version=$version result=$result")
        com.oplus.drs.statistics.OplusTrack.onCommon("gamesettings_accessory", "firmware_version_read",
            mapOf("version" to version, "result" to result))
    }

    @JvmStatic
    fun clamp(value: Int, max: Int): Int = if (value < 0) 0 else if (value > max) max else value

    /** Clamps to [min]..[max]; when max < min, max wins rather than throwing. */
    fun Float.clamp(min: Float, max: Float): Float = if (this < min) min else if (this > max) max else this

    /** [value] when it is a content range (0..2), else [defaultValue]. */
    fun normalizeContentRange(value: Int, defaultValue: Int): Int = if (value in 0..2) value else defaultValue

    /** Decodes nothing: the hidden strings stay hidden (an empty key). */
    @JvmStatic
    fun encodeOffsets(table: Array<IntArray>): String = ""

    @JvmStatic
    fun formatBusiness(business: String?): String = if (business.isNullOrEmpty()) "default" else business

    /** Masks text for debug logs: keeps the first and last two characters. */
    @JvmStatic
    fun mask(text: String?): String {
        if (text == null) return ""
        if (text.length <= 4) return "*".repeat(text.length)
        return text.take(2) + "*".repeat(text.length - 4) + text.takeLast(2)
    }

    /** Loads a (large) drawable into [view] with Glide. */
    @JvmStatic
    fun loadImage(view: ImageView, @DrawableRes resId: Int) {
        Glide.with(view).load(resId).into(view)
    }

    @JvmName("loadImageInto")
    fun ImageView.loadImage(@DrawableRes resId: Int) = loadImage(this, resId)

    /** GameCapabilityCardView's attributes; the index of each is fixed by its reader. */
    @JvmField
    val styleableCardView = intArrayOf(
        R.attr.cardAiImage, R.attr.cardAiImageDark, R.attr.cardBgColor, R.attr.cardImageEdgeToEdge,
        R.attr.cardImageHeight, R.attr.cardImageMarginTop, R.attr.cardImageSrc, R.attr.cardPaddingBottom,
        R.attr.cardPaddingHorizontal, R.attr.cardPaddingTop, R.attr.cardShowBackground, R.attr.cardSubtitleBold,
        R.attr.cardSubtitleText, R.attr.cardSubtitleTextColor, R.attr.cardSubtitleTextSize, R.attr.cardSummaryText,
        R.attr.cardSummaryTextAlignment, R.attr.cardSummaryTextColor, R.attr.cardSummaryTextSize, R.attr.cardTitleText,
        R.attr.cardTitleTextColor, R.attr.cardTitleTextSize
    )

    /** GlideBigImageView's attribute: 0 = the image. */
    @JvmField
    val styleableBigImage = intArrayOf(R.attr.bigImageSrc)

    /** HeaderPreference's attributes: 0 = description, 1 = title. */
    @JvmField
    val headerPreferenceAttrs = intArrayOf(R.attr.headerDescription, R.attr.headerTitle)

    /** Statistics: [stayMs] of foreground time spent on the page [pageId], reached from [fromPageId]. */
    @JvmStatic
    fun reportPageStay(pageId: Int, stayMs: Long, fromPageId: Int?) {
        AppLogger.d(TAG, "reportPageStay: $pageId from $fromPageId stay=${stayMs}ms")
        com.oplus.drs.statistics.OplusTrack.onPageVisit("$pageId", fromPageId?.toString(), stayMs)
    }
}
