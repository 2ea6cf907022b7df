/*
 * Gathers unrelated static helpers in one companion object: reading and writing log-trace configs
 * as JSON, broadcasts that hand configs to the host package, chunked forwarding of log text, RSA
 * and AES encryption, an HTTPS JSON POST, gzip compression and request dispatch, plus small
 * collection and number helpers and arrays of view attribute IDs. Companion fields hold the shared
 * state: hostContext gates the broadcasts, logSink gates logging, publicKey caches the key loaded
 * from assets and aesKey holds the AES key. parseUploadConfig and toJsonString form the pair that
 * syncPushInfo uses to store and reload entries in its '#'-joined list, while parseTraceConfig and
 * parseTraceConfigList read a different key set. generateAesKeyBase64 must run before
 * aesCtrEncrypt, which reads the key it creates. The instance itself builds sorted maps as an
 * object constructor and acts as a disk cache that keeps nothing.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.kit

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Base64
import android.util.Log
import app.cachekey.CacheKey
import app.cachewriter.CacheWriter
import app.diskcache.DiskCache
import app.function.NullaryFunction
import app.http.HttpConfig
import app.http.NetworkRequest
import app.http.NetworkResponse
import app.model.GameSettingsConfig
import app.thread.NamedThread
import app.util.PushInfoStore
import com.customer.feedback.sdk.util.LogUtil
import com.google.gson.internal.ObjectConstructor
import com.heytap.log.dto.TraceConfigDto
import com.heytap.mspsdk.MspSdk
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.URL
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.interfaces.RSAPublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import java.util.ArrayList
import java.util.Collections
import java.util.TreeMap
import java.util.zip.GZIPOutputStream
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.net.ssl.HttpsURLConnection
import kotlin.Pair
import kotlin.Result
import kotlin.collections.EmptyList
import kotlin.collections.builders.ListBuilder
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass
import okio.SegmentedByteString
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each instance builds new sorted maps when asked to construct an object, and acts as a disk cache
 * that stores nothing; every other member lives in the companion, so all instances share that
 * state.
 */
class ResultUtil : ObjectConstructor<Any>, DiskCache {

    companion object {

        @JvmField
        var firstFlag: Boolean = false

        @JvmField
        var secondFlag: Boolean = false

        @JvmField
        var thirdFlag: Boolean = false

        @JvmField
        var appContext: Context? = null

        /**
         * The config broadcasts in syncKitStrategyConfig and syncKitTaskConfigs go to this
         * context's package; while it is null, both methods send nothing.
         */
        @JvmField
        var hostContext: Context? = null

        /**
         * Filled on the first successful encryptWithPublicKey from the asset key file and reused
         * by later calls; rsaEncrypt itself takes the key as a parameter and does not read this
         * field.
         */
        @JvmField
        var publicKey: RSAPublicKey? = null

        @JvmField
        var cachedText: String = ""

        /**
         * Created once by generateAesKeyBase64 and read by aesCtrEncrypt; until it is set, every
         * encryption attempt fails inside the cipher init and returns null.
         */
        @JvmField
        var aesKey: SecretKeySpec? = null

        /**
         * Works only as an on/off switch: printLog drops every message while this is null and
         * never uses the object itself.
         */
        @JvmField
        var logSink: Any? = null

        /**
         * Attribute ID arrays in the form passed to obtainStyledAttributes; a value's index in the
         * resulting TypedArray is its position in the array, so here index 0 is the first
         * attribute listed and index 1 the second. Reordering, inserting or removing an entry in
         * any of these arrays shifts the indices that readers of the TypedArray rely on.
         */
        @JvmField
        val codeInputStyleable = intArrayOf(com.coloros.gamesettings.R.attr.couiCodeInputCount, com.coloros.gamesettings.R.attr.couiEnableSecurityInput)

        @JvmField
        val inputListStyleable = intArrayOf(com.coloros.gamesettings.R.attr.couiInputListHorizontalMargin, com.coloros.gamesettings.R.attr.couiInputRadius, com.coloros.gamesettings.R.attr.listIsTiny)

        @JvmField
        val inputViewStyleable = intArrayOf(com.coloros.gamesettings.R.attr.couiEditLineColor, com.coloros.gamesettings.R.attr.couiEnableError, com.coloros.gamesettings.R.attr.couiEnableInputCount, com.coloros.gamesettings.R.attr.couiEnablePassword, com.coloros.gamesettings.R.attr.couiHint, com.coloros.gamesettings.R.attr.couiInputCustomFormat, com.coloros.gamesettings.R.attr.couiInputMaxCount, com.coloros.gamesettings.R.attr.couiInputType, com.coloros.gamesettings.R.attr.couiPasswordType, com.coloros.gamesettings.R.attr.couiTitle)

        @JvmField
        val inputCountStyleable = intArrayOf(com.coloros.gamesettings.R.attr.couiEnableInputCount, com.coloros.gamesettings.R.attr.couiInputMaxCount, com.coloros.gamesettings.R.attr.couiInputMinCount, com.coloros.gamesettings.R.attr.couiInputType, com.coloros.gamesettings.R.attr.couiIsScenesMode)

        @JvmField
        val scrollbarStyleable = intArrayOf(com.coloros.gamesettings.R.attr.couiScrollbarSize, com.coloros.gamesettings.R.attr.couiScrollbarThumbVertical, com.coloros.gamesettings.R.attr.couiScrollbars)

        @JvmField
        val animationViewStyleable = intArrayOf(com.coloros.gamesettings.R.attr.anim_autoPlay, com.coloros.gamesettings.R.attr.anim_cacheComposition, com.coloros.gamesettings.R.attr.anim_clipToCompositionBounds, com.coloros.gamesettings.R.attr.anim_colorFilter, com.coloros.gamesettings.R.attr.anim_defaultFontFileExtension, com.coloros.gamesettings.R.attr.anim_enableMergePathsForKitKatAndAbove, com.coloros.gamesettings.R.attr.anim_fallbackRes, com.coloros.gamesettings.R.attr.anim_fileName, com.coloros.gamesettings.R.attr.anim_ignoreDisabledSystemAnimations, com.coloros.gamesettings.R.attr.anim_imageAssetsFolder, com.coloros.gamesettings.R.attr.anim_loop, com.coloros.gamesettings.R.attr.anim_progress, com.coloros.gamesettings.R.attr.anim_rawRes, com.coloros.gamesettings.R.attr.anim_renderMode, com.coloros.gamesettings.R.attr.anim_repeatCount, com.coloros.gamesettings.R.attr.anim_repeatMode, com.coloros.gamesettings.R.attr.anim_speed, com.coloros.gamesettings.R.attr.anim_url, com.coloros.gamesettings.R.attr.anim_useCompositionFrameRate)

        /**
         * Framework, support-library and app attribute IDs are mixed in one array; readers still
         * address each by its position, regardless of which package it comes from.
         */
        @JvmField
        val assignmentPreferenceStyleable = intArrayOf(com.coloros.gamesettings.R.attr.assignInRightAsMainLayout, com.coloros.gamesettings.R.attr.assignment, com.coloros.gamesettings.R.attr.assignmentIcon, androidx.appcompat.R.attr.icon, com.coloros.gamesettings.R.attr.iconMarginDependOnImageView, com.coloros.gamesettings.R.attr.itemEnabled, androidx.preference.R.attr.summary, androidx.preference.R.attr.title, androidx.preference.R.attr.widgetLayout)

        @JvmField
        val buttonStyleable = intArrayOf(com.coloros.gamesettings.R.attr.btnDrawableColor, com.coloros.gamesettings.R.attr.btnText, com.coloros.gamesettings.R.attr.btnTextColor, com.coloros.gamesettings.R.attr.btnTextSize)

        @JvmField
        val cardListStyleable = intArrayOf(com.coloros.gamesettings.R.attr.couiCardListHorizontalMargin, com.coloros.gamesettings.R.attr.couiCardRadius, com.coloros.gamesettings.R.attr.listIsTiny)

        @JvmField
        val checkBoxPreferenceStyleable = intArrayOf(com.coloros.gamesettings.R.attr.couiCheckBoxAssignment)

        @JvmField
        val defaultCheckboxStyleable = intArrayOf(com.coloros.gamesettings.R.attr.default_checkbox_state)

        @JvmField
        val messageLayoutStyleable = intArrayOf(com.coloros.gamesettings.R.attr.couiAHavePriority, com.coloros.gamesettings.R.attr.couiBStickToC, com.coloros.gamesettings.R.attr.couiMarginEndOfA, com.coloros.gamesettings.R.attr.couiMessageLayoutMarginEnd)

        @JvmField
        val dividerItemStyleable = intArrayOf(com.coloros.gamesettings.R.attr.couiPreferenceWithDividerItem)

        @JvmField
        val fixPaddingStyleable = intArrayOf(com.coloros.gamesettings.R.attr.fixPaddingEnd)

        @JvmField
        val editContentStyleable = intArrayOf(com.coloros.gamesettings.R.attr.couiContent, com.coloros.gamesettings.R.attr.couiJustShowFocusLine)

        @JvmField
        val installButtonStyleable = intArrayOf(com.coloros.gamesettings.R.attr.backgroundColor, com.coloros.gamesettings.R.attr.installBackgroundColor, com.coloros.gamesettings.R.attr.installProgressTextColor, com.coloros.gamesettings.R.attr.progressText, com.coloros.gamesettings.R.attr.progressTextColor, com.coloros.gamesettings.R.attr.progressTextSize)

        @JvmField
        val loadingStyleable = intArrayOf(com.coloros.gamesettings.R.attr.coui_loading_after_layout, com.coloros.gamesettings.R.attr.coui_loading_before_layout, com.coloros.gamesettings.R.attr.text_in_loading)

        @JvmField
        val markPreferenceStyleable = intArrayOf(com.coloros.gamesettings.R.attr.couiMarkAssignment, com.coloros.gamesettings.R.attr.couiMarkStyle)

        /**
         * The three framework attributes occupy indices 0 to 2, ahead of the app attributes, so a
         * reader fetching value, entries and entryValues uses those first three positions.
         */
        @JvmField
        val listPreferenceStyleable = intArrayOf(android.R.attr.value, android.R.attr.entries, android.R.attr.entryValues, com.coloros.gamesettings.R.attr.groupIds, com.coloros.gamesettings.R.attr.maxShowItemCount, com.coloros.gamesettings.R.attr.popInputMethod)

        @JvmField
        val extraMarginStyleable = intArrayOf(com.coloros.gamesettings.R.attr.withExtraMarginBottom)

        @JvmField
        val preferenceStyleable = intArrayOf(com.coloros.gamesettings.R.attr.assignRedDotMode, com.coloros.gamesettings.R.attr.couiAssignment, com.coloros.gamesettings.R.attr.couiAssignmentColor, com.coloros.gamesettings.R.attr.couiBlurAnimLevel, com.coloros.gamesettings.R.attr.couiClickStyle, com.coloros.gamesettings.R.attr.couiDialogBlurBackground, com.coloros.gamesettings.R.attr.couiDividerDrawable, com.coloros.gamesettings.R.attr.couiEnalbeClickSpan, com.coloros.gamesettings.R.attr.couiIconStyle, com.coloros.gamesettings.R.attr.couiIfFollowHand, com.coloros.gamesettings.R.attr.couiIsCustomIcon, com.coloros.gamesettings.R.attr.couiNormalStyleBackground, com.coloros.gamesettings.R.attr.couiSetDefaultColor, com.coloros.gamesettings.R.attr.couiShowDivider, com.coloros.gamesettings.R.attr.couiSummaryColor, com.coloros.gamesettings.R.attr.couiSummaryLineLimit, com.coloros.gamesettings.R.attr.coui_assign_icon, com.coloros.gamesettings.R.attr.coui_jump_mark, com.coloros.gamesettings.R.attr.coui_jump_status1, com.coloros.gamesettings.R.attr.endRedDotMode, com.coloros.gamesettings.R.attr.endRedDotNum, com.coloros.gamesettings.R.attr.hasBorder, com.coloros.gamesettings.R.attr.iconRedDotMode, com.coloros.gamesettings.R.attr.isBackgroundAnimationEnabled, com.coloros.gamesettings.R.attr.isHeaderView, com.coloros.gamesettings.R.attr.isSupportCardUse, com.coloros.gamesettings.R.attr.preference_icon_radius, androidx.appcompat.R.attr.titleTextColor)

        @JvmField
        val jumpPreferenceStyleable = intArrayOf(com.coloros.gamesettings.R.attr.coui_jump_status, com.coloros.gamesettings.R.attr.icon_in_right, com.coloros.gamesettings.R.attr.icon_in_right_content_description, com.coloros.gamesettings.R.attr.icon_with_title, com.coloros.gamesettings.R.attr.icon_with_title_content_description, com.coloros.gamesettings.R.attr.isFirstCategory, com.coloros.gamesettings.R.attr.isShowIcon, com.coloros.gamesettings.R.attr.text_in_reddot, com.coloros.gamesettings.R.attr.text_in_right, com.coloros.gamesettings.R.attr.title_margin_start_type, com.coloros.gamesettings.R.attr.title_type, com.coloros.gamesettings.R.attr.top_margin_type)

        @JvmField
        val recommendedStyleable = intArrayOf(com.coloros.gamesettings.R.attr.recommendedCardBgColor, com.coloros.gamesettings.R.attr.recommendedCardBgRadius, com.coloros.gamesettings.R.attr.recommendedHeaderTitle)

        @JvmField
        val selectPreferenceStyleable = intArrayOf(com.coloros.gamesettings.R.attr.coui_select_mark, com.coloros.gamesettings.R.attr.coui_select_status1)

        @JvmField
        val stepperStyleable = intArrayOf(com.coloros.gamesettings.R.attr.couiDefStep, com.coloros.gamesettings.R.attr.couiMaximum, com.coloros.gamesettings.R.attr.couiMinimum, com.coloros.gamesettings.R.attr.couiUnit)

        @JvmField
        val appBarLayoutParamsStyleable = intArrayOf(com.coloros.gamesettings.R.attr.layout_scrollEffect, com.coloros.gamesettings.R.attr.layout_scrollFlags, com.coloros.gamesettings.R.attr.layout_scrollInterpolator)

        @JvmField
        val bottomSheetStyleable = intArrayOf(android.R.attr.maxWidth, android.R.attr.maxHeight, android.R.attr.elevation, androidx.preference.R.attr.backgroundTint, com.coloros.gamesettings.R.attr.behavior_draggable, com.coloros.gamesettings.R.attr.behavior_expandedOffset, com.coloros.gamesettings.R.attr.behavior_fitToContents, com.coloros.gamesettings.R.attr.behavior_halfExpandedRatio, com.coloros.gamesettings.R.attr.behavior_hideable, com.coloros.gamesettings.R.attr.behavior_peekHeight, com.coloros.gamesettings.R.attr.behavior_saveFlags, com.coloros.gamesettings.R.attr.behavior_skipCollapsed, com.coloros.gamesettings.R.attr.gestureInsetBottomIgnored, com.coloros.gamesettings.R.attr.marginLeftSystemWindowInsets, com.coloros.gamesettings.R.attr.marginRightSystemWindowInsets, com.coloros.gamesettings.R.attr.marginTopSystemWindowInsets, com.coloros.gamesettings.R.attr.paddingBottomSystemWindowInsets, com.coloros.gamesettings.R.attr.paddingLeftSystemWindowInsets, com.coloros.gamesettings.R.attr.paddingRightSystemWindowInsets, com.coloros.gamesettings.R.attr.paddingTopSystemWindowInsets, com.coloros.gamesettings.R.attr.shapeAppearance, com.coloros.gamesettings.R.attr.shapeAppearanceOverlay)

        @JvmField
        val chipStyleable = intArrayOf(android.R.attr.textAppearance, android.R.attr.textSize, android.R.attr.textColor, android.R.attr.ellipsize, android.R.attr.maxWidth, android.R.attr.text, android.R.attr.checkable, com.coloros.gamesettings.R.attr.checkedIcon, com.coloros.gamesettings.R.attr.checkedIconEnabled, com.coloros.gamesettings.R.attr.checkedIconTint, com.coloros.gamesettings.R.attr.checkedIconVisible, com.coloros.gamesettings.R.attr.chipBackgroundColor, com.coloros.gamesettings.R.attr.chipCornerRadius, com.coloros.gamesettings.R.attr.chipEndPadding, com.coloros.gamesettings.R.attr.chipIcon, com.coloros.gamesettings.R.attr.chipIconEnabled, com.coloros.gamesettings.R.attr.chipIconSize, com.coloros.gamesettings.R.attr.chipIconTint, com.coloros.gamesettings.R.attr.chipIconVisible, com.coloros.gamesettings.R.attr.chipMinHeight, com.coloros.gamesettings.R.attr.chipMinTouchTargetSize, com.coloros.gamesettings.R.attr.chipStartPadding, com.coloros.gamesettings.R.attr.chipStrokeColor, com.coloros.gamesettings.R.attr.chipStrokeWidth, com.coloros.gamesettings.R.attr.chipSurfaceColor, androidx.appcompat.R.attr.closeIcon, com.coloros.gamesettings.R.attr.closeIconEnabled, com.coloros.gamesettings.R.attr.closeIconEndPadding, com.coloros.gamesettings.R.attr.closeIconSize, com.coloros.gamesettings.R.attr.closeIconStartPadding, com.coloros.gamesettings.R.attr.closeIconTint, com.coloros.gamesettings.R.attr.closeIconVisible, com.coloros.gamesettings.R.attr.ensureMinTouchTargetSize, com.coloros.gamesettings.R.attr.hideMotionSpec, com.coloros.gamesettings.R.attr.iconEndPadding, com.coloros.gamesettings.R.attr.iconStartPadding, com.coloros.gamesettings.R.attr.rippleColor, com.coloros.gamesettings.R.attr.shapeAppearance, com.coloros.gamesettings.R.attr.shapeAppearanceOverlay, com.coloros.gamesettings.R.attr.showMotionSpec, com.coloros.gamesettings.R.attr.textEndPadding, com.coloros.gamesettings.R.attr.textStartPadding)

        @JvmField
        val chipGroupStyleable = intArrayOf(com.coloros.gamesettings.R.attr.checkedChip, com.coloros.gamesettings.R.attr.chipSpacing, com.coloros.gamesettings.R.attr.chipSpacingHorizontal, com.coloros.gamesettings.R.attr.chipSpacingVertical, com.coloros.gamesettings.R.attr.selectionRequired, com.coloros.gamesettings.R.attr.singleLine, com.coloros.gamesettings.R.attr.singleSelection)

        @JvmField
        val clockFaceStyleable = intArrayOf(com.coloros.gamesettings.R.attr.clockFaceBackgroundColor, com.coloros.gamesettings.R.attr.clockNumberTextColor)

        @JvmField
        val clockHandStyleable = intArrayOf(com.coloros.gamesettings.R.attr.clockHandColor, com.coloros.gamesettings.R.attr.materialCircleRadius, com.coloros.gamesettings.R.attr.selectorSize)

        @JvmField
        val collapsingToolbarStyleable = intArrayOf(com.coloros.gamesettings.R.attr.collapsedTitleGravity, com.coloros.gamesettings.R.attr.collapsedTitleTextAppearance, com.coloros.gamesettings.R.attr.collapsedTitleTextColor, com.coloros.gamesettings.R.attr.contentScrim, com.coloros.gamesettings.R.attr.expandedTitleGravity, com.coloros.gamesettings.R.attr.expandedTitleMargin, com.coloros.gamesettings.R.attr.expandedTitleMarginBottom, com.coloros.gamesettings.R.attr.expandedTitleMarginEnd, com.coloros.gamesettings.R.attr.expandedTitleMarginStart, com.coloros.gamesettings.R.attr.expandedTitleMarginTop, com.coloros.gamesettings.R.attr.expandedTitleTextAppearance, com.coloros.gamesettings.R.attr.expandedTitleTextColor, com.coloros.gamesettings.R.attr.extraMultilineHeightEnabled, com.coloros.gamesettings.R.attr.forceApplySystemWindowInsetTop, com.coloros.gamesettings.R.attr.maxLines, com.coloros.gamesettings.R.attr.scrimAnimationDuration, com.coloros.gamesettings.R.attr.scrimVisibleHeightTrigger, com.coloros.gamesettings.R.attr.statusBarScrim, androidx.preference.R.attr.title, com.coloros.gamesettings.R.attr.titleCollapseMode, com.coloros.gamesettings.R.attr.titleEnabled, com.coloros.gamesettings.R.attr.titlePositionInterpolator, com.coloros.gamesettings.R.attr.toolbarId)

        @JvmField
        val collapsingLayoutParamsStyleable = intArrayOf(com.coloros.gamesettings.R.attr.layout_collapseMode, com.coloros.gamesettings.R.attr.layout_collapseParallaxMultiplier)

        @JvmField
        val extendedFabBehaviorStyleable = intArrayOf(com.coloros.gamesettings.R.attr.behavior_autoHide, com.coloros.gamesettings.R.attr.behavior_autoShrink)

        @JvmField
        val fabBehaviorStyleable = intArrayOf(com.coloros.gamesettings.R.attr.behavior_autoHide)

        @JvmField
        val flowLayoutStyleable = intArrayOf(com.coloros.gamesettings.R.attr.itemSpacing, com.coloros.gamesettings.R.attr.lineSpacing)

        @JvmField
        val foregroundLinearLayoutStyleable = intArrayOf(android.R.attr.foreground, android.R.attr.foregroundGravity, com.coloros.gamesettings.R.attr.foregroundInsidePadding)

        @JvmField
        val insetsStyleable = intArrayOf(com.coloros.gamesettings.R.attr.marginLeftSystemWindowInsets, com.coloros.gamesettings.R.attr.marginRightSystemWindowInsets, com.coloros.gamesettings.R.attr.marginTopSystemWindowInsets, com.coloros.gamesettings.R.attr.paddingBottomSystemWindowInsets, com.coloros.gamesettings.R.attr.paddingLeftSystemWindowInsets, com.coloros.gamesettings.R.attr.paddingRightSystemWindowInsets, com.coloros.gamesettings.R.attr.paddingTopSystemWindowInsets)

        @JvmField
        val buttonToggleGroupStyleable = intArrayOf(com.coloros.gamesettings.R.attr.checkedButton, com.coloros.gamesettings.R.attr.selectionRequired, com.coloros.gamesettings.R.attr.singleSelection)

        @JvmField
        val calendarStyleable = intArrayOf(android.R.attr.windowFullscreen, com.coloros.gamesettings.R.attr.dayInvalidStyle, com.coloros.gamesettings.R.attr.daySelectedStyle, com.coloros.gamesettings.R.attr.dayStyle, com.coloros.gamesettings.R.attr.dayTodayStyle, com.coloros.gamesettings.R.attr.nestedScrollable, com.coloros.gamesettings.R.attr.rangeFillColor, com.coloros.gamesettings.R.attr.yearSelectedStyle, com.coloros.gamesettings.R.attr.yearStyle, com.coloros.gamesettings.R.attr.yearTodayStyle)

        @JvmField
        val calendarItemStyleable = intArrayOf(android.R.attr.insetLeft, android.R.attr.insetRight, android.R.attr.insetTop, android.R.attr.insetBottom, com.coloros.gamesettings.R.attr.itemFillColor, com.coloros.gamesettings.R.attr.itemShapeAppearance, com.coloros.gamesettings.R.attr.itemShapeAppearanceOverlay, com.coloros.gamesettings.R.attr.itemStrokeColor, com.coloros.gamesettings.R.attr.itemStrokeWidth, com.coloros.gamesettings.R.attr.itemTextColor)

        @JvmField
        val checkBoxStyleable = intArrayOf(androidx.preference.R.attr.buttonTint, com.coloros.gamesettings.R.attr.centerIfNoTextEnabled, com.coloros.gamesettings.R.attr.useMaterialThemeColors)

        @JvmField
        val radioButtonStyleable = intArrayOf(androidx.preference.R.attr.buttonTint, com.coloros.gamesettings.R.attr.useMaterialThemeColors)

        @JvmField
        val shapeStyleable = intArrayOf(com.coloros.gamesettings.R.attr.shapeAppearance, com.coloros.gamesettings.R.attr.shapeAppearanceOverlay)

        @JvmField
        val textViewStyleable = intArrayOf(android.R.attr.letterSpacing, android.R.attr.lineHeight, androidx.appcompat.R.attr.lineHeight)

        @JvmField
        val textAppearanceLineStyleable = intArrayOf(android.R.attr.textAppearance, android.R.attr.lineHeight, androidx.appcompat.R.attr.lineHeight)

        @JvmField
        val toolbarStyleable = intArrayOf(com.coloros.gamesettings.R.attr.logoAdjustViewBounds, com.coloros.gamesettings.R.attr.logoScaleType, com.coloros.gamesettings.R.attr.navigationIconTint, com.coloros.gamesettings.R.attr.subtitleCentered, com.coloros.gamesettings.R.attr.titleCentered)

        @JvmField
        val radialViewGroupStyleable = intArrayOf(com.coloros.gamesettings.R.attr.materialCircleRadius)

        @JvmField
        val scrimInsetsStyleable = intArrayOf(com.coloros.gamesettings.R.attr.insetForeground)

        @JvmField
        val scrollingBehaviorStyleable = intArrayOf(com.coloros.gamesettings.R.attr.behavior_overlapTop)

        @JvmField
        val shapeAppearanceStyleable = intArrayOf(com.coloros.gamesettings.R.attr.cornerFamily, com.coloros.gamesettings.R.attr.cornerFamilyBottomLeft, com.coloros.gamesettings.R.attr.cornerFamilyBottomRight, com.coloros.gamesettings.R.attr.cornerFamilyTopLeft, com.coloros.gamesettings.R.attr.cornerFamilyTopRight, com.coloros.gamesettings.R.attr.cornerSize, com.coloros.gamesettings.R.attr.cornerSizeBottomLeft, com.coloros.gamesettings.R.attr.cornerSizeBottomRight, com.coloros.gamesettings.R.attr.cornerSizeTopLeft, com.coloros.gamesettings.R.attr.cornerSizeTopRight)

        @JvmField
        val textAppearanceStyleable = intArrayOf(android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle, android.R.attr.textColor, android.R.attr.textColorHint, android.R.attr.textColorLink, android.R.attr.shadowColor, android.R.attr.shadowDx, android.R.attr.shadowDy, android.R.attr.shadowRadius, android.R.attr.fontFamily, android.R.attr.textFontWeight, androidx.appcompat.R.attr.fontFamily, androidx.core.R.attr.fontVariationSettings, androidx.appcompat.R.attr.textAllCaps, androidx.appcompat.R.attr.textLocale)

        @JvmField
        val textInputEditTextStyleable = intArrayOf(com.coloros.gamesettings.R.attr.textInputLayoutFocusedRectEnabled)

        @JvmField
        val textInputLayoutStyleable = intArrayOf(android.R.attr.enabled, android.R.attr.textColorHint, android.R.attr.maxWidth, android.R.attr.minWidth, android.R.attr.hint, android.R.attr.maxEms, android.R.attr.minEms, com.coloros.gamesettings.R.attr.boxBackgroundColor, com.coloros.gamesettings.R.attr.boxBackgroundMode, com.coloros.gamesettings.R.attr.boxCollapsedPaddingTop, com.coloros.gamesettings.R.attr.boxCornerRadiusBottomEnd, com.coloros.gamesettings.R.attr.boxCornerRadiusBottomStart, com.coloros.gamesettings.R.attr.boxCornerRadiusTopEnd, com.coloros.gamesettings.R.attr.boxCornerRadiusTopStart, com.coloros.gamesettings.R.attr.boxStrokeColor, com.coloros.gamesettings.R.attr.boxStrokeErrorColor, com.coloros.gamesettings.R.attr.boxStrokeWidth, com.coloros.gamesettings.R.attr.boxStrokeWidthFocused, com.coloros.gamesettings.R.attr.counterEnabled, com.coloros.gamesettings.R.attr.counterMaxLength, com.coloros.gamesettings.R.attr.counterOverflowTextAppearance, com.coloros.gamesettings.R.attr.counterOverflowTextColor, com.coloros.gamesettings.R.attr.counterTextAppearance, com.coloros.gamesettings.R.attr.counterTextColor, com.coloros.gamesettings.R.attr.endIconCheckable, com.coloros.gamesettings.R.attr.endIconContentDescription, com.coloros.gamesettings.R.attr.endIconDrawable, com.coloros.gamesettings.R.attr.endIconMode, com.coloros.gamesettings.R.attr.endIconTint, com.coloros.gamesettings.R.attr.endIconTintMode, com.coloros.gamesettings.R.attr.errorContentDescription, com.coloros.gamesettings.R.attr.errorEnabled, com.coloros.gamesettings.R.attr.errorIconDrawable, com.coloros.gamesettings.R.attr.errorIconTint, com.coloros.gamesettings.R.attr.errorIconTintMode, com.coloros.gamesettings.R.attr.errorTextAppearance, com.coloros.gamesettings.R.attr.errorTextColor, com.coloros.gamesettings.R.attr.expandedHintEnabled, com.coloros.gamesettings.R.attr.helperText, com.coloros.gamesettings.R.attr.helperTextEnabled, com.coloros.gamesettings.R.attr.helperTextTextAppearance, com.coloros.gamesettings.R.attr.helperTextTextColor, com.coloros.gamesettings.R.attr.hintAnimationEnabled, com.coloros.gamesettings.R.attr.hintEnabled, com.coloros.gamesettings.R.attr.hintTextAppearance, com.coloros.gamesettings.R.attr.hintTextColor, com.coloros.gamesettings.R.attr.passwordToggleContentDescription, com.coloros.gamesettings.R.attr.passwordToggleDrawable, com.coloros.gamesettings.R.attr.passwordToggleEnabled, com.coloros.gamesettings.R.attr.passwordToggleTint, com.coloros.gamesettings.R.attr.passwordToggleTintMode, com.coloros.gamesettings.R.attr.placeholderText, com.coloros.gamesettings.R.attr.placeholderTextAppearance, com.coloros.gamesettings.R.attr.placeholderTextColor, com.coloros.gamesettings.R.attr.prefixText, com.coloros.gamesettings.R.attr.prefixTextAppearance, com.coloros.gamesettings.R.attr.prefixTextColor, com.coloros.gamesettings.R.attr.shapeAppearance, com.coloros.gamesettings.R.attr.shapeAppearanceOverlay, com.coloros.gamesettings.R.attr.startIconCheckable, com.coloros.gamesettings.R.attr.startIconContentDescription, com.coloros.gamesettings.R.attr.startIconDrawable, com.coloros.gamesettings.R.attr.startIconTint, com.coloros.gamesettings.R.attr.startIconTintMode, com.coloros.gamesettings.R.attr.suffixText, com.coloros.gamesettings.R.attr.suffixTextAppearance, com.coloros.gamesettings.R.attr.suffixTextColor)

        @JvmField
        val themeEnforcementStyleable = intArrayOf(android.R.attr.textAppearance, com.coloros.gamesettings.R.attr.enforceMaterialTheme, com.coloros.gamesettings.R.attr.enforceTextAppearance)

        /**
         * Two separate instances that still share all companion state, including aesKey, so a key
         * generated through one is the key the other reports and the one aesCtrEncrypt uses.
         */
        @JvmField
        val instanceA: ResultUtil = ResultUtil()

        @JvmField
        val instanceB: ResultUtil = ResultUtil()

        /**
         * Decodes the file as UTF-8 into one string, and the use block closes the reader, and with
         * it the stream, even when reading throws.
         */
        @JvmStatic
        fun readFileText(file: File): String = file.inputStream().reader().use { it.readText() }

        /**
         * Turns an expected element count into a hash-map capacity that holds that count under a
         * 0.75 load factor without resizing. Example: 10 gives 10 / 0.75 + 1 = 14.33, truncated to
         * 14; 2 takes the second branch and gives 3; a negative count passes through unchanged,
         * and counts of 2^30 or more give Int.MAX_VALUE.
         */
        @JvmStatic
        fun roundUpCapacity(initialCapacity: Int): Int = when {
            initialCapacity < 0 -> initialCapacity
            initialCapacity < 3 -> initialCapacity + 1
            initialCapacity < INT_MAX_POWER_OF_TWO -> (initialCapacity / 0.75f + 1.0f).toInt()
            else -> Int.MAX_VALUE
        }

        /**
         * Equals 2^30 = 1073741824, the largest power of two an Int can hold, and marks where
         * roundUpCapacity stops computing and returns Int.MAX_VALUE.
         */
        private val INT_MAX_POWER_OF_TWO: Int = 1 shl (Int.SIZE_BITS - 2)

        // Binary search over the cumulative segment sizes; returns the index of the segment holding pos
        @JvmStatic
        internal fun findSegmentIndex(string: SegmentedByteString, pos: Int): Int {
            // The first segmentCount slots of directory hold each segment's cumulative end offset,
            // so searching pos + 1 finds the first segment whose end lies beyond pos. Example:
            // segment sizes 3 and 5 give ends 3 and 8; pos 2 searches 3 and hits index 0; pos 3
            // searches 4, misses with insertion point 1, the search returns -2, and inv turns that
            // back into 1.
            val key = pos + 1
            val segmentCount = string.segments.size

            val result = string.directory.binarySearch(key, 0, segmentCount)
            return if (result >= 0) result else result.inv()
        }

        /**
         * Returns an immutable one-element list; null is accepted as that element.
         */
        @JvmStatic
        fun singletonListOf(element: Any?): List<Any?> = Collections.singletonList(element)

        @JvmStatic
        fun throwIndexOverflow() {
            throw ArithmeticException("Index overflow has happened.")
        }

        /**
         * Keeps only the pair's two values in an immutable one-entry map.
         */
        @JvmStatic
        fun <K, V> singletonMapOf(pair: Pair<K, V>): Map<K, V> = Collections.singletonMap(pair.first, pair.second)

        /**
         * NaN has no integer value, so it throws; values beyond either Int bound clamp to that
         * bound before rounding. Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives
         * -2.
         */
        @JvmStatic
        fun roundToInt(value: Double): Int {
            if (value.isNaN()) throw IllegalArgumentException("Cannot round NaN value.")
            if (value > Int.MAX_VALUE) return Int.MAX_VALUE
            if (value < Int.MIN_VALUE) return Int.MIN_VALUE
            return Math.round(value).toInt()
        }

        /**
         * Returns null for empty input, for malformed JSON and for any action other than
         * enable_log_upload, which is matched ignoring case; otherwise it copies the fields of the
         * content object. This reads back exactly the shape that toJsonString writes.
         */
        @JvmStatic
        fun parseUploadConfig(json: String?): TraceConfigDto? {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            return try {
                val jsonObject = JSONObject(json)
                var action = jsonObject.optString("action")
                if ("enable_log_upload".equals(action, ignoreCase = true)) {
                    val content = jsonObject.optJSONObject("content")
                    val traceConfig = TraceConfigDto()
                    // Missing keys read as 0 or "".
                    traceConfig.setTraceId(content.optLong("traceId"))
                    traceConfig.setImei(content.optString("imei"))
                    traceConfig.setOpenId(content.optString("openId"))
                    traceConfig.setBeginTime(content.optLong("beginTime"))
                    traceConfig.setEndTime(content.optLong("endTime"))
                    traceConfig.setForce(content.optInt("force"))
                    traceConfig.setTracePkg(content.optString("tracePkg"))
                    traceConfig.setLogLevel(content.optInt("level"))
                    traceConfig.setConsole(content.optInt("console"))
                    traceConfig.setMaxLogSize(content.optInt("maxLogSize"))
                    traceConfig.setConfigurationChecks(content.optInt("configurationChecks"))
                    traceConfig.setMaxLogInCache(content.optInt("maxLogInCache"))
                    // The sample rate travels under the same key name that toJsonString writes,
                    // which keeps the two methods paired for the stored push list.
                    traceConfig.setSampleRate(content.optInt("nearxTraceSimpleRate"))
                    traceConfig.setKeyWords(content.optString("keyWords"))
                    traceConfig.setBusiness(content.optString("business"))
                    traceConfig.setIsUpload(content.optInt("isUpload", 0))
                    traceConfig.setSource(content.optInt("source"))
                    traceConfig
                } else {
                    null
                }
            } catch (e: JSONException) {
                null
            }
        }

        @JvmStatic
        fun syncKitStrategyConfig(config: String?) {
            // Logging comes before the checks, so an empty config or a null hostContext is still
            // logged even though no broadcast goes out.
            Log.d("KitHelper", "kit to sdk synKitStrategyConfig : $config")
            if (!TextUtils.isEmpty(config)) {
                val context = hostContext
                if (context != null) {
                    // setPackage limits delivery to receivers inside the host's own package, so no
                    // other app receives the config.
                    val intent = Intent("com.heytap.log.brd.action.HLOG_STRATEGY").apply {
                        putExtra("kitconfig", config)
                        setPackage(context.packageName)
                    }
                    context.sendBroadcast(intent)
                }
            }
        }

        @JvmStatic
        fun syncKitTaskConfigs(config: String?) {
            if (!TextUtils.isEmpty(config)) {
                // Configs shorter than 10 characters are dropped silently, with neither a log line
                // nor a broadcast.
                if (config!!.length < 10) {
                    return
                }
                val context = hostContext
                if (context != null) {
                    Log.d("KitHelper", "kit同步synKitTaskConfigs : $config")
                    val intent = Intent("com.heytap.log.brd.action.SYNC_HLOG_TASK").apply {
                        putExtra("taskconfig", config)
                        setPackage(context.packageName)
                    }
                    context.sendBroadcast(intent)
                }
            }
        }

        // defaultsMask marks which arguments fall back to their defaults
        @JvmStatic
        fun configureThread(
            isDaemon: Boolean,
            threadName: String?,
            func: NullaryFunction<*>,
            defaultsMask: Int
        ): NamedThread {
            var threadPriority = 0
            // Bit 1 starts the thread before it is returned; bit 2 forces a non-daemon thread
            // whatever isDaemon says; bit 8 drops threadName so the thread keeps its default name;
            // bit 0x10 sets threadPriority to -1. Example: mask 3 returns a thread that is already
            // running and non-daemon.
            val shouldStart = (defaultsMask and 1) != 0
            var runAsDaemon = isDaemon
            if ((defaultsMask and 2) != 0) {
                runAsDaemon = false
            }
            var finalName = threadName
            if ((defaultsMask and 8) != 0) {
                finalName = null
            }
            if ((defaultsMask and 0x10) != 0) {
                threadPriority = -1
            }
            // Daemon status and name are applied before start, since Thread.setDaemon throws once
            // the thread is alive.
            return NamedThread(func).apply {
                if (runAsDaemon) {
                    setDaemon(true)
                }

                if (threadPriority > 0) {
                    setPriority(threadPriority);
                }

                if (finalName != null) {
                    setName(finalName)
                }
                if (shouldStart) {
                    start()
                }
            }
        }

        /**
         * The four level helpers pass no exception, so their messages never carry an appended
         * stack trace.
         */
        @JvmStatic
        fun logError(method: String?, message: String?) {
            printLog(Log.ERROR, method, message, null)
        }

        @JvmStatic
        fun logVerbose(method: String?, message: String?) {
            printLog(Log.VERBOSE, method, message, null);
        }

        @JvmStatic
        fun logDebug(method: String?, message: String?) {
            printLog(Log.DEBUG, method, message, null)
        }

        @JvmStatic
        fun logInfo(method: String?, message: String?) {
            printLog(Log.INFO, method, message, null)
        }

        /**
         * Appends the exception's stack trace to the message, then forwards the text at the given
         * level through the SDK log call; null or empty messages are dropped even when an
         * exception is supplied.
         */
        @JvmStatic
        fun printLog(level: Int, method: String?, message: String?, extra: Exception?) {
            if (logSink == null) {
                return;
            }

            if (message == null || TextUtils.isEmpty(message)) {
                return;
            }
            var text: String = message
            if (extra != null) {
                // The stack trace joins the message before the split below, so a long trace is
                // also cut into pieces.
                text += "\n" + Log.getStackTraceString(extra)
            }

            // messages are forwarded in chunks of at most 1100 characters
            val sepCount = text.length / 1100
            // Example: 2500 characters give sepCount 2, so pieces [0,1100) and [1100,2200) go out
            // first and the tail [2200,2500) follows; exactly 2200 gives two pieces and no tail
            // because end already equals the length; under 1100 goes out whole in the else branch.
            if (sepCount > 0) {
                var start = 0
                var end = 1100
                MspSdk.log(level, method, text.substring(start, end))
                for (i in 1 until sepCount) {
                    start = end
                    end += 1100
                    MspSdk.log(level, method, text.substring(start, end))
                }
                if (end != text.length) {
                    start = end
                    end = text.length
                    MspSdk.log(level, method, text.substring(start, end))
                }
            } else {
                MspSdk.log(level, method, text)
            }
        }

        @JvmStatic
        fun newNullArray(capacity: Int): Array<Any?> {
            // Zero is allowed and yields an empty array.
            if (capacity < 0) throw IllegalArgumentException("capacity must be non-negative.")
            return arrayOfNulls<Any>(capacity)
        }

        /**
         * Nests the fields under content with action enable_log_upload, which is the shape
         * parseUploadConfig accepts. registrationId is written as an empty string, and
         * exactMatchTracePkg and commons are not written, so those two values are lost when a
         * config is stored this way and read back.
         */
        @JvmStatic
        fun toJsonString(traceConfig: TraceConfigDto): String {
            val jsonObject = JSONObject()
            return try {
                jsonObject.put("action", "enable_log_upload")
                val content = JSONObject()
                content.put("traceId", traceConfig.getTraceId())
                content.put("imei", traceConfig.getImei())
                content.put("openId", traceConfig.getOpenId())
                content.put("registrationId", "")
                content.put("beginTime", traceConfig.getBeginTime())
                content.put("endTime", traceConfig.getEndTime())
                content.put("force", traceConfig.getForce())
                content.put("tracePkg", traceConfig.getTracePkg())
                content.put("level", traceConfig.getLogLevel())
                content.put("console", traceConfig.getConsole())
                content.put("maxLogSize", traceConfig.getMaxLogSize())
                content.put("configurationChecks", traceConfig.getConfigurationChecks())
                content.put("maxLogInCache", traceConfig.getMaxLogInCache())
                content.put("nearxTraceSimpleRate", traceConfig.getSampleRate())
                content.put("keyWords", traceConfig.getKeyWords())
                content.put("isUpload", traceConfig.getIsUpload())
                content.put("business", traceConfig.getBusiness())
                content.put("source", traceConfig.getSource())
                jsonObject.put("content", content)
                jsonObject.toString()
            } catch (e: JSONException) {
                // A JSONException while building the object surfaces to the caller as an unchecked
                // RuntimeException rather than a null or empty result.
                throw RuntimeException(e)
            }
        }

        /**
         * Reads a different key set from parseUploadConfig, e.g. encryClientId, timesPerDay,
         * sample and commons. Source 1 is set whatever the JSON holds. Malformed JSON throws,
         * where parseUploadConfig returns null.
         */
        @JvmStatic
        fun parseTraceConfig(jsonString: String?): TraceConfigDto? {
            if (TextUtils.isEmpty(jsonString)) {
                return null
            }
            return try {
                val jsonObject = JSONObject(jsonString)
                val traceConfigDto = TraceConfigDto()
                traceConfigDto.setTraceId(jsonObject.optLong("traceId"))
                // The encryClientId value is stored as openId, timesPerDay as configurationChecks
                // and sample as sampleRate, so these fields share setters with parseUploadConfig
                // under different JSON keys.
                traceConfigDto.setOpenId(jsonObject.optString("encryClientId"))
                traceConfigDto.setForce(jsonObject.optInt("force"))
                traceConfigDto.setTracePkg(jsonObject.optString("tracePkg"))
                traceConfigDto.setBeginTime(jsonObject.optLong("beginTime"))
                traceConfigDto.setEndTime(jsonObject.optLong("endTime"))
                traceConfigDto.setExactMatchTracePkg(jsonObject.optInt("exactMatchTracePkg"))
                traceConfigDto.setLogLevel(jsonObject.optInt("level"))
                traceConfigDto.setConsole(jsonObject.optInt("console"))
                traceConfigDto.setMaxLogSize(jsonObject.optInt("maxLogSize"))
                traceConfigDto.setConfigurationChecks(jsonObject.optInt("timesPerDay"))
                traceConfigDto.setSampleRate(jsonObject.optInt("sample"))
                traceConfigDto.setKeyWords(jsonObject.optString("keyWords"))
                traceConfigDto.setCommons(jsonObject.optString("commons"))
                traceConfigDto.setBusiness(jsonObject.optString("business"))
                traceConfigDto.setSource(1)
                traceConfigDto
            } catch (e: JSONException) {
                throw RuntimeException(e);
            }
        }

        /**
         * Calls run one at a time. Empty input gives null, a malformed array gives an empty list,
         * and array elements that are not JSON objects are skipped without stopping the loop.
         */
        @JvmStatic
        @Synchronized
        fun parseTraceConfigList(jsonString: String?): ArrayList<TraceConfigDto>? {
            if (TextUtils.isEmpty(jsonString)) {
                return null
            }
            return try {
                val jsonArray = JSONArray(jsonString)
                val arrayList = ArrayList<TraceConfigDto>()
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.optJSONObject(i)
                    if (jsonObject != null) {
                        // Each element is reserialised and handed to parseTraceConfig, so every
                        // entry in the result carries source 1.
                        val traceConfig = parseTraceConfig(jsonObject.toString())
                        traceConfig?.let { arrayList.add(it) }
                    }
                }
                arrayList
            } catch (e: JSONException) {
                ArrayList<TraceConfigDto>()
            }
        }

        @JvmStatic
        fun fillNulls(array: Array<Any?>, fromIndex: Int, toIndex: Int) {
            // Clears the half-open range [fromIndex, toIndex); an empty or reversed range changes
            // nothing, and an index outside the array throws ArrayIndexOutOfBoundsException.
            var i = fromIndex
            while (i < toIndex) {
                array[i] = null
                i++
            }
        }

        @JvmStatic
        fun buildList(builder: MutableList<Any?>): List<Any?> {
            // Only a list produced by the standard library's list builder is accepted; any other
            // MutableList throws ClassCastException at this cast.
            return (builder as ListBuilder<Any?>).build()
        }

        @JvmStatic
        fun listOfVarargs(vararg elements: Any?): List<Any?> {
            // Non-empty input becomes a fixed-size list backed by the vararg array; empty input
            // returns the shared empty list instead of a new object.
            return if (elements.isNotEmpty()) elements.asList() else
                EmptyList
        }

        @JvmStatic
        fun emptyPairHolder(): GameSettingsConfig = GameSettingsConfig("", "", emptyMap(), emptyMap())

        @JvmField
        val placeholderStyleable = intArrayOf(com.coloros.gamesettings.R.attr.placeholderHeight)

        @JvmField
        val emptyInputStyleable = intArrayOf(com.coloros.gamesettings.R.attr.couiSupportEmptyInput)

        /**
         * Returns the standard library's shared empty-list singleton, which the file-level
         * suppression lets this code name directly.
         */
        @JvmStatic
        fun getEmptyList(): List<Nothing> = EmptyList

        @JvmField
        val titleRedDotStyleable = intArrayOf(com.coloros.gamesettings.R.attr.hasTitleRedDot)

        @JvmField
        val appBarStyleable = intArrayOf(android.R.attr.background, android.R.attr.touchscreenBlocksFocus, android.R.attr.keyboardNavigationCluster, androidx.appcompat.R.attr.elevation, com.coloros.gamesettings.R.attr.expanded, com.coloros.gamesettings.R.attr.liftOnScroll, com.coloros.gamesettings.R.attr.liftOnScrollTargetViewId, com.coloros.gamesettings.R.attr.statusBarForeground)

        @JvmField
        val simpleItemsStyleable = intArrayOf(android.R.attr.inputType, com.coloros.gamesettings.R.attr.simpleItemLayout, com.coloros.gamesettings.R.attr.simpleItems)

        @JvmField
        val snackbarStyleable = intArrayOf(android.R.attr.maxWidth, com.coloros.gamesettings.R.attr.actionTextColorAlpha, com.coloros.gamesettings.R.attr.animationMode, com.coloros.gamesettings.R.attr.backgroundOverlayColorAlpha, androidx.preference.R.attr.backgroundTint, androidx.preference.R.attr.backgroundTintMode, androidx.appcompat.R.attr.elevation, com.coloros.gamesettings.R.attr.maxActionInlineWidth)

        @JvmField
        val materialButtonStyleable = intArrayOf(android.R.attr.background, android.R.attr.insetLeft, android.R.attr.insetRight, android.R.attr.insetTop, android.R.attr.insetBottom, android.R.attr.checkable, androidx.preference.R.attr.backgroundTint, androidx.preference.R.attr.backgroundTintMode, com.coloros.gamesettings.R.attr.cornerRadius, androidx.appcompat.R.attr.elevation, androidx.appcompat.R.attr.icon, com.coloros.gamesettings.R.attr.iconGravity, com.coloros.gamesettings.R.attr.iconPadding, com.coloros.gamesettings.R.attr.iconSize, androidx.appcompat.R.attr.iconTint, androidx.appcompat.R.attr.iconTintMode, com.coloros.gamesettings.R.attr.rippleColor, com.coloros.gamesettings.R.attr.shapeAppearance, com.coloros.gamesettings.R.attr.shapeAppearanceOverlay, com.coloros.gamesettings.R.attr.strokeColor, com.coloros.gamesettings.R.attr.strokeWidth)

        /**
         * Index n holds the lowercase hex character for the value n, from 0 to 15.
         */
        @JvmField
        val hexDigits = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

        /**
         * A boxed or primitive Int, Char, Float, Double, Byte or Boolean class maps to a zero
         * value; any other type, Long and Short included, gives null. For a primitive class,
         * isAssignableFrom holds only for that same class. The Char default is the digit character
         * '0', not the null character.
         */
        @JvmStatic
        fun defaultValueOf(type: Class<*>): Any? {
            if (Int::class.javaObjectType == type || Int::class.javaPrimitiveType!!.isAssignableFrom(type)) return 0
            if (Char::class.javaObjectType == type || Char::class.javaPrimitiveType!!.isAssignableFrom(type)) return '0'
            if (Float::class.javaObjectType == type || Float::class.javaPrimitiveType!!.isAssignableFrom(type)) return 0.0f
            if (Double::class.javaObjectType == type || Double::class.javaPrimitiveType!!.isAssignableFrom(type)) return 0.0
            if (Byte::class.javaObjectType == type || Byte::class.javaPrimitiveType!!.isAssignableFrom(type)) return 0.toByte()
            if (Boolean::class.javaObjectType == type || Boolean::class.javaPrimitiveType!!.isAssignableFrom(type)) return false
            return null
        }

        // Maps a primitive class to its boxed counterpart
        @JvmStatic
        fun javaObjectTypeOf(type: KClass<*>): Class<*> {
            // type must be a ClassBasedDeclarationContainer, or this throws ClassCastException.
            // Non-primitive classes are returned unchanged.
            val jClass: Class<*> = (type as ClassBasedDeclarationContainer).jClass
            if (!jClass.isPrimitive) {
                return jClass
            }
            // Matching is by primitive name, and void maps to java.lang.Void. Example: Int::class
            // carries the primitive int class, so it gives java.lang.Integer.
            return when (jClass.name) {
                "double" -> Double::class.javaObjectType
                "int" -> Int::class.javaObjectType
                "byte" -> Byte::class.javaObjectType
                "char" -> Char::class.javaObjectType
                "long" -> Long::class.javaObjectType
                "void" -> Void::class.java
                "boolean" -> Boolean::class.javaObjectType
                "float" -> Float::class.javaObjectType
                "short" -> Short::class.javaObjectType
                else -> jClass
            }
        }

        @JvmStatic
        fun failure(exception: Throwable): Any {
            // Wraps the throwable in the internal box that kotlin.Result uses for failed results;
            // the file-level suppression is what makes that class reachable, and the return type
            // is Any because the box is the stored result value itself.
            return Result.Failure(exception)
        }

        @JvmStatic
        fun throwOnFailure(obj: Any?) {
            // A failure box rethrows its exception; any other value, null included, returns
            // normally.
            if (obj is Result.Failure) throw obj.exception
        }

        /**
         * Keeps the stored '#'-joined list of configs in step with pushDtos. First it drops stored
         * entries whose traceId is absent from pushDtos. Then it appends pushDtos entries that are not
         * stored yet. Entries are matched on traceId.
         */
        @JvmStatic
        fun syncPushInfo(pushDtos: ArrayList<TraceConfigDto?>) {

            // The app id is itself stored under the bare prefix, and the list lives under the
            // prefix plus that id. An empty pushDtos clears the stored list and returns before any
            // merging.
            val pushAppId = PushInfoStore.getInstance().getString(LOG_SP_PUSH_APPID)
            if (pushDtos.size == 0) {
                PushInfoStore.getInstance().putString(LOG_SP_PUSH_APPID + pushAppId, "")
                return
            }
            val existPushInfo = if (TextUtils.isEmpty("")) {
                PushInfoStore.getInstance().getString(LOG_SP_PUSH_APPID + pushAppId)
            } else {
                ""
            }
            // Example: stored traceIds 1 and 2 with pushDtos traceIds 2 and 3. Entry 1 has no
            // match, so the store is rewritten without it; entry 2 matches and stays; the append
            // loop then finds 2 already present and adds 3, leaving entries 2 and 3.
            if (pushDtos.size != 0) {
                var removeInfo: ArrayList<TraceConfigDto>? = null
                if (!TextUtils.isEmpty(existPushInfo)) {
                    // Entries are '#'-separated JSON strings; an empty piece, such as the one
                    // before a leading '#', fails parsing and is skipped.
                    val pushInfoArray = existPushInfo.split("#")
                    if (pushInfoArray.isNotEmpty()) {
                        removeInfo = ArrayList()
                        for (pushInfo in pushInfoArray) {
                            val traceConfig = parseUploadConfig(pushInfo)
                            if (null != traceConfig) {
                                removeInfo.add(traceConfig)
                            }
                        }
                    }
                }
                if (removeInfo != null && removeInfo.size > 0) {
                    var needJudgeRemoveInfo: Boolean
                    for (removeConfig in removeInfo) {

                        needJudgeRemoveInfo = true;

                        val removeClientId = removeConfig.getTraceId()
                        for (pushInfo in pushDtos) {
                            if ((null != pushInfo && removeClientId == pushInfo.getTraceId())) {
                                // 如果服务器clientid和本地存储的clientid一样，不需要删除
                                needJudgeRemoveInfo = false
                                break
                            }
                        }
                        // A stored entry whose traceId still appears in pushDtos is kept as it is.
                        if (!needJudgeRemoveInfo) {
                            continue
                        }

                        // 删除本地指定的info
                        val storedId = PushInfoStore.getInstance().getString(LOG_SP_PUSH_APPID)
                        val storedInfo = if (TextUtils.isEmpty("")) {
                            PushInfoStore.getInstance().getString(LOG_SP_PUSH_APPID + storedId)
                        } else {
                            ""
                        }
                        if (!TextUtils.isEmpty(storedInfo)) {
                            // 存储本地不需要更新的info信息
                            val updateInfo: ArrayList<TraceConfigDto> = ArrayList()
                            val infos = storedInfo.split("#")
                            if (infos.isNotEmpty()) {
                                for (pushInfo in infos) {
                                    // 如果本地存储的clientid和需要删除的clientid一样，删除此info信息
                                    val config: TraceConfigDto? = parseUploadConfig(pushInfo)
                                    // Entries with the removed traceId are dropped here, and
                                    // pieces that fail to parse are dropped as well, since only
                                    // parsed configs go into updateInfo.
                                    if (null != config && removeClientId == config.getTraceId()) {
                                        Log.d("HLog_TaskUtils", "删除指定info 信息 : $pushInfo")
                                    } else {
                                        if (null != config) {
                                            // 不需要删除的，再次存入数组
                                            Log.d("HLog_TaskUtils", "不需要删除指定info 信息 : $pushInfo")
                                            updateInfo.add(config)
                                        }
                                    }
                                }
                                if (updateInfo.size > 0) {
                                    Log.d("HLog_TaskUtils", "不需要删除指定info 信息 : $updateInfo")
                                    var remainInfo = ""
                                    for (traceConfigDto in updateInfo) {
                                        val infoItem: String = toJsonString(traceConfigDto)
                                        if (!TextUtils.isEmpty(infoItem)) {
                                            // Each kept entry is rewritten with a leading '#', so
                                            // the saved string always starts with that separator.
                                            remainInfo += "#" + infoItem
                                        }
                                    }
                                    Log.d("HLog_TaskUtils", "删除后existPushInfo 信息 : $remainInfo")
                                    PushInfoStore.getInstance().putString(LOG_SP_PUSH_APPID + storedId, remainInfo)
                                }
                            }
                        }
                    }
                }
            }
            // Reloaded after the removals, so the duplicate check below runs against the trimmed
            // list.
            var mergedInfo = PushInfoStore.getInstance().getString(LOG_SP_PUSH_APPID + pushAppId)
            for (pushDto in pushDtos) {
                val newDto = pushDto!!
                var hasAdd = false
                if (!TextUtils.isEmpty(mergedInfo)) {
                    val pushInfoArray = mergedInfo.split("#")
                    if (pushInfoArray.isNotEmpty()) {
                        for (pushInfo in pushInfoArray) {
                            val existDto: TraceConfigDto? = parseUploadConfig(pushInfo)
                            // A pushDto whose traceId already appears in the list is not added
                            // again, so repeated calls with the same configs do not grow the
                            // stored list.
                            if (null != existDto && newDto.getTraceId() == existDto.getTraceId()) {
                                hasAdd = true
                                break
                            }
                        }
                    }
                }
                if (!hasAdd) {
                    // Source 1 is set on the caller's own object before it is serialised, so the
                    // caller sees that change.
                    newDto.setSource(1);
                    val dtoStr: String = toJsonString(newDto)
                    if (TextUtils.isEmpty(dtoStr)) {
                        continue
                    }
                    // The leading '#' keeps the string splittable by the loop above even when
                    // mergedInfo began empty.
                    mergedInfo = "$mergedInfo#$dtoStr"
                }
            }

            // Storage is written only when the merged string is non-empty.
            if (!TextUtils.isEmpty(mergedInfo)) {
                Log.e("HLog_TaskUtils", "existPushInfo : $mergedInfo")
                PushInfoStore.getInstance().putString(LOG_SP_PUSH_APPID + pushAppId, mergedInfo)
            }
        }

        /**
         * Encrypts the UTF-8 bytes of plainText in counter mode with the shared aesKey and the
         * Base64-decoded IV, returning Base64 without line breaks. CTR adds no padding, so the
         * ciphertext is as long as the input: 5 bytes give 5 bytes and 8 Base64 characters. Null
         * text gives null, and any failure, such as a missing key or an IV that is not 16 bytes,
         * is logged and gives null.
         */
        @JvmStatic
        fun aesCtrEncrypt(plainText: String?, base64Iv: String?): String? {
            return if (plainText != null) {
                try {
                    //CTR 模式自己控制填充
                    val cipher = Cipher.getInstance("AES/CTR/NoPadding");
                    val iv = Base64.decode(base64Iv, Base64.DEFAULT);
                    val ivSpec = IvParameterSpec(iv);
                    cipher.init(Cipher.ENCRYPT_MODE, aesKey, ivSpec);
                    //要加密的字符串的字节数组
                    val bytes = plainText.toByteArray(Charsets.UTF_8);
                    Base64.encodeToString(cipher.doFinal(bytes), Base64.NO_WRAP);
                } catch (e: Exception) {
                    LogUtil.e("AESCounter", "AES-CTR encrypt error", e);
                    null;
                }
            } else {
                null
            }
        }

        /**
         * Loads and caches the public key from the asset file on first use, then RSA-encrypts
         * content; any failure, such as a missing asset or bad key data, is logged and yields an
         * empty string instead of an exception.
         */
        @JvmStatic
        fun encryptWithPublicKey(context: Context, content: String): String {
            try {
                if (publicKey == null) {
                    val input = context.applicationContext.resources.assets.open(PUBLIC_KEY_PATH)
                    try {
                        // Read failures and a null stream both come out as IOException, which the
                        // outer catch turns into the empty result.
                        val pemData = readPemBody(input);
                        publicKey = parsePublicKey(pemData);
                    } catch (e: IOException) {
                        throw IOException("公钥数据流读取错误");
                    } catch (e: NullPointerException) {
                        throw IOException("公钥输入流为空");
                    }
                    input.close();
                }
                return rsaEncrypt(content, publicKey!!);
            } catch (e: Exception) {
                LogUtil.e(TAG, "exceptionInfo：$e");
            }
            return "";
        }

        /**
         * Encrypts the content's UTF-8 bytes in slices of at most 117 bytes, each through its own
         * doFinal, and concatenates the cipher blocks before Base64 encoding. 117 is the PKCS#1
         * v1.5 payload limit for a 1024-bit key, 128 bytes minus 11 of padding. Example: 300 bytes
         * go out as slices of 117, 117 and 66, giving three blocks of the modulus size, 384 bytes
         * for that key size.
         */
        @JvmStatic
        fun rsaEncrypt(content: String, publicKey: RSAPublicKey): String {
            // 使用 RSA 加密算法
            val cipher = Cipher.getInstance("RSA/None/PKCS1Padding")
            // 使用公钥加密
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // 分段加密
            var offSet = 0
            var encryptedBlock: ByteArray
            val out = ByteArrayOutputStream()
            var i = 0
            val contentBytesSize = content.toByteArray().size
            while (contentBytesSize - offSet > 0) {
                // doFinal resets the cipher to its initialised state, so one Cipher instance
                // serves every slice.
                if (contentBytesSize - offSet > 117) {
                    encryptedBlock = cipher.doFinal(content.toByteArray(), offSet, 117);
                } else {
                    encryptedBlock = cipher.doFinal(content.toByteArray(), offSet, contentBytesSize - offSet);
                }
                out.write(encryptedBlock, 0, encryptedBlock.size);
                i++
                offSet = i * 117
            }
            encryptedBlock = out.toByteArray()
            out.close()
            // 输出加密之后的数据
            return Base64.encodeToString(encryptedBlock, Base64.NO_WRAP)
        }

        /**
         * The push list is stored under this prefix plus the app id, and the app id under the
         * prefix alone.
         */
        private const val LOG_SP_PUSH_APPID = "opush-nx-dto-"
        private const val TAG = "RsaUtil"
        private const val PUBLIC_KEY_PATH = "feedback_public_key.pem"

        /**
         * Decodes Base64 DER in X.509 SubjectPublicKeyInfo form into an RSA key;
         * missing-algorithm, bad-key-spec and null-input errors come back as IOException, while
         * malformed Base64 raises IllegalArgumentException from Base64.decode unchanged.
         */
        @JvmStatic
        fun parsePublicKey(base64Key: String?): RSAPublicKey {
            try {
                val keyBytes = Base64.decode(base64Key, Base64.DEFAULT)
                val keySpec = X509EncodedKeySpec(keyBytes)
                val keyFactory = KeyFactory.getInstance("RSA")
                return keyFactory.generatePublic(keySpec) as RSAPublicKey
            } catch (e: NoSuchAlgorithmException) {
                throw IOException("无此算法")
            } catch (e: InvalidKeySpecException) {
                throw IOException("公钥非法")
            } catch (e: NullPointerException) {
                throw IOException("公钥数据为空")
            }
        }

        // Joins the PEM body lines, skipping the "-----" header and footer lines
        @JvmStatic
        fun readPemBody(ins: InputStream): String {
            // Each kept line is followed by a carriage return, which travels with the body into
            // parsePublicKey's Base64 decode; the reader is not closed here, so closing the stream
            // stays with the caller.
            val br = BufferedReader(InputStreamReader(ins, "UTF-8"))
            val sb = StringBuilder()
            var readLine: String? = null
            while (br.readLine().also { readLine = it } != null) {
                if (readLine!![0] == '-') {
                    continue
                } else {
                    sb.append(readLine)
                    sb.append('\r')
                }
            }
            return sb.toString()
        }

        /**
         * Sends jsonString over HTTPS and returns the raw response body, taken from the error
         * stream when the status is not 200, 201 or 202, so the caller receives error bodies too
         * and cannot tell them apart by the return value alone. Any exception gives null,
         * including a plain http URL failing the cast to HttpsURLConnection.
         */
        @JvmStatic
        fun postJson(url: String, jsonString: String?): ByteArray? {
            val connection: HttpsURLConnection
            var byteArrayOutputStream: ByteArrayOutputStream? = null
            var inputStream: InputStream? = null
            try {
                val httpUrl = URL(url)
                connection = httpUrl.openConnection() as HttpsURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.doInput = true
                // 设置是否使用缓存
                connection.useCaches = false
                // Connecting and reading may each wait up to 60000 ms before timing out.
                connection.readTimeout = 60 * 1000
                connection.connectTimeout = 60 * 1000
                // A chunk length of 0 selects the default chunk size, so the body streams out
                // without first being buffered to learn its length.
                connection.setChunkedStreamingMode(0)
                // 设置http头
                connection.setRequestProperty("Connection", "Keep-Alive")
                connection.setRequestProperty("Charset", "UTF-8")
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
                connection.setRequestProperty("accept", "application/json")

                // With no body, nothing is written and the request is sent when the response code
                // is read.
                if (null != jsonString && !TextUtils.isEmpty(jsonString)) {
                    val data: ByteArray = jsonString.toByteArray()
                    //设置Content-Length
                    connection.setRequestProperty("Content-Length", data.size.toString())
                    //获取输出流
                    val out: OutputStream = connection.outputStream
                    out.write(data)
                    out.flush()
                    out.close()
                }

                val responseCode = connection.responseCode
                LogUtil.d("HttpMultipartRequest", "responseCode=$responseCode")
                // 按响应码分情况处理响应流
                inputStream = if (responseCode != 202
                        && responseCode != 201
                        && responseCode != 200) {
                    connection.errorStream
                } else {
                    connection.inputStream
                }

                byteArrayOutputStream = ByteArrayOutputStream()
                // Bytes are copied one read() at a time until end of stream.
                var read = inputStream!!.read()
                while (read != -1) {
                    byteArrayOutputStream.write(read)
                    read = inputStream.read()
                }
                // 关闭连接
                connection.disconnect()
                return byteArrayOutputStream.toByteArray()
            } catch (e: Exception) {
                LogUtil.e("HttpMultipartRequest", "exceptionInfo：$e")
            } finally {
                // This block also runs before the successful return, closing both streams there;
                // errors while closing are logged and swallowed so they do not replace the result.
                try {
                    byteArrayOutputStream?.close()
                    inputStream?.close()
                } catch (e: Exception) {
                    LogUtil.e("HttpMultipartRequest", "exceptionInfo：$e")
                }
            }
            return null
        }

        private const val gzipBufSize = 5 * 1024

        /**
         * Compresses the file into a sibling named path plus ".gz", replacing any file already
         * there, and returns that name. A missing source throws before the .gz file is created,
         * and the source is deleted only after compression finished without throwing; a failed
         * delete is not reported.
         */
        @JvmStatic
        fun gzipFile(filePath: String?, isNeedRemoveSrc: Boolean): String {
            val originalFile = File(filePath)
            val gzFileName: String = originalFile.getPath() + ".gz"
            val fis = FileInputStream(originalFile)
            val fos = FileOutputStream(gzFileName)
            val gzos = GZIPOutputStream(fos)
            val buf = ByteArray(gzipBufSize)
            var len: Int = 0
            try {
                while (fis.read(buf, 0, buf.size).also { len = it } != -1) {
                    gzos.write(buf, 0, len)
                }
                // Closing the gzip stream writes its trailer and closes fos as well, so the flush
                // and close of fos in finally meet an already closed stream.
                gzos.close()
            } finally {
                // Also on an IO error, which still propagates, so no file stays open.
                fis.close()
                fos.flush()
                fos.close()
            }
            if (isNeedRemoveSrc) originalFile.delete()
            return gzFileName
        }

        /**
         * Runs under a lock on HttpConfig's class, so requests made through this method go one at
         * a time. An empty URL, one that fails HttpConfig.urlPattern, or one containing neither
         * "https" nor "http" returns a fresh empty NetworkResponse.
         */
        @JvmStatic
        fun performRequest(req: NetworkRequest): NetworkResponse {
            var response: NetworkResponse
            synchronized(HttpConfig::class.java) {
                response = NetworkResponse()
                val url = req.url
                if (!TextUtils.isEmpty(url)) {
                    if (!HttpConfig.urlPattern.matcher(url).matches()) {
                        Log.e("", "url format error, show : $url")
                    } else {
                        // Default headers are added only when the request brings none: binary data
                        // gets octet-stream content type plus JSON accept; with no binary data and
                        // no form data only Accept is set; with form data the request ends up with
                        // an empty header map.
                        if (req.headers == null) {
                            val header = ArrayMap<String, String>()
                            if (req.binaryData != null) {
                                header["Connection"] = "Keep-Alive"
                                header["Charset"] = "UTF-8"
                                header["Content-Type"] = "application/octet-stream"
                                header["Accept"] = "application/json"
                            } else if (!TextUtils.isEmpty(null)) {
                                header["Content-Type"] = "application/json"
                                header["Accept"] = "application/json"
                            } else if (req.formData == null) {
                                header["Accept"] = "application/json"
                            }
                            if (req.headers == null) {
                                req.headers = ArrayMap()
                            }
                            req.headers!!.putAll(header)
                        }
                        // The scheme test is a substring match, checked for "https" first because
                        // every URL containing "https" also contains "http".
                        if (url.contains("https")) {
                            response = HttpConfig.httpsRequest(req)
                        } else if (url.contains("http")) {
                            response = HttpConfig.httpRequest(req)
                        }
                    }
                }
            }
            return response
        }
    }

    /**
     * Gson calls this to build a map instance; TreeMap keeps keys in natural order, so all keys
     * put into it must be mutually comparable.
     */
    override fun construct(): Any = TreeMap<Any?, Any?>()

    /**
     * The writer is never called, so nothing reaches the cache.
     */
    override fun put(key: CacheKey, writer: CacheWriter) {
    }

    /**
     * Every lookup misses, which matches put storing nothing.
     */
    override fun get(key: CacheKey): File? {
        return null
    }

    /**
     * Creates the shared 128-bit AES key on the first call and returns it Base64-encoded without
     * line breaks; later calls return the same key. Its 16 key bytes encode to 24 characters.
     */
    fun generateAesKeyBase64(): String {
        // The key is shared by every instance, so the lock is the class, not this instance.
        synchronized(ResultUtil::class.java) {
            if (aesKey == null) {
                val keyGen = KeyGenerator.getInstance("AES");
                keyGen.init(128)
                val keyBytes = keyGen.generateKey().encoded;
                aesKey = SecretKeySpec(keyBytes, "AES");
            }
        }
        val key = aesKey
        return Base64.encodeToString(key?.encoded, Base64.NO_WRAP)
    }
}
