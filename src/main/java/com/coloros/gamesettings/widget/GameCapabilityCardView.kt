/*
 * Builds a card of title, subtitle, summary and image from XML attributes read once at
 * construction. The init block reads the styled attributes into the public fields, inflates the
 * item layout, then pushes those fields into the child views, the root padding and the background,
 * so changing the fields afterwards does not update what is shown. In edge-to-edge mode horizontal
 * padding moves from the root onto the content layout, and clipping is turned off here and, on
 * attach, in every ancestor so the image can draw past the bounds.
 */
package com.coloros.gamesettings.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import prefs.AceshotPrefs
import com.coloros.gamesettings.R
import com.coloros.gamesettings.manager.GameSettingsConfigManager
import com.coui.appcompat.cardview.COUICardView

class GameCapabilityCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?
) : FrameLayout(context, attrs, 0, 0) {

    /**
     * Read lazily on first use, which happens inside init; when true, the attribute at index 0 can
     * replace imageRes.
     */
    private val aiMaterialEnabled by lazy {
        GameSettingsConfigManager.isAiMaterialEnabled()
    }

    private var itemLayout: View? = null
    private var titleView: TextView? = null
    private var subtitleView: TextView? = null
    private var summaryView: TextView? = null
    private var cardImageView: ImageView? = null
    private var cardImageWrapper: COUICardView? = null
    private var contentLayout: View? = null

    /**
     * Resource ids are null when the attribute is absent or resolves to 0; init hides the matching
     * view for null or View.NO_ID.
     */
    var titleRes: Int? = null
    var subtitleRes: Int? = null
    var summaryRes: Int? = null
    var imageRes: Int? = null
    var cardBackgroundColor: Int? = null
    var cardImageEdgeToEdge: Boolean = false
    var showCardBg: Boolean = true

    /**
     * Sizes are in pixels; 0 or below keeps the size from the layout.
     */
    var titleTextSize: Float = 0f
    var subtitleTextSize: Float = 0f
    var summaryTextSize: Float = 0f
    var subtitleBold: Boolean = false

    var titleTextColor: Int? = null
    var subtitleTextColor: Int? = null
    var summaryTextColor: Int? = null

    /**
     * Any negative value keeps the summary's layout alignment; otherwise the value is passed
     * straight to textAlignment.
     */
    var summaryTextAlignment: Int = -1

    var rootPaddingHorizontalPx: Int = 0
    var rootPaddingTopPx: Int = 0
    var rootPaddingBottomPx: Int = 0

    // 初始化布局和样式资源
    init {
        LayoutInflater.from(context).inflate(R.layout.card_instruction_item_layout, this, true)
        val r = context.resources
        // Default horizontal padding used when the attribute at index 8 is missing.
        val fallbackVEdgePaddingPx = r.getDimensionPixelSize(R.dimen.common_24dp)
        val superLayoutMarginLeftRightPx = r.getDimensionPixelSize(R.dimen.super_layout_margin_left_right)

        val a = context.theme.obtainStyledAttributes(
            attrs, AceshotPrefs.styleableCardView, 0, 0
        )
        // Indices into AceshotPrefs.styleableCardView
        showCardBg = a.getBoolean(10, true)
        cardBackgroundColor = a.getColorOrNull(2)
        titleRes = a.getResIdOrNull(19)
        titleTextColor = a.getColorOrNull(20)
        subtitleRes = a.getResIdOrNull(12)
        titleTextSize = a.getDimension(21, 0f)
        subtitleTextSize = a.getDimension(14, 0f)
        subtitleBold = a.getBoolean(11, false)
        subtitleTextColor = a.getColorOrNull(13)
        summaryTextSize = a.getDimension(18, 0f)
        rootPaddingHorizontalPx = a.getDimensionPixelSize(8, fallbackVEdgePaddingPx)
        rootPaddingTopPx = a.getDimensionPixelSize(9, 0)
        rootPaddingBottomPx = a.getDimensionPixelSize(7, 0)
        summaryTextAlignment = a.getInt(16, -1)
        summaryTextColor = a.getColorOrNull(17)
        summaryRes = a.getResIdOrNull(15)
        imageRes = a.getResIdOrNull(6)
        cardImageEdgeToEdge = a.getBoolean(3, false)
        val localImageRes = a.getResIdOrNull(0)
        val imageTopMarginPx = a.getDimensionPixelOffset(5, 0)
        val imageHeightPx = a.getDimensionPixelSize(4, 0)
        // The image at index 0 wins over imageRes only when AI material is enabled; otherwise it
        // is ignored.
        if (aiMaterialEnabled && localImageRes != null) {
            imageRes = localImageRes
        }
        // Recycled before any child view is touched, so no TypedArray read may come after this.
        a.recycle()

        itemLayout = findViewById(R.id.layout_item)
        titleView = findViewById(R.id.tv_title)
        subtitleView = findViewById(R.id.tv_subtitle)
        summaryView = findViewById(R.id.tv_summary)
        cardImageView = findViewById(R.id.iv_card)
        cardImageWrapper = findViewById(R.id.card_image_wrapper)
        contentLayout = findViewById(R.id.content_layout)

        itemLayout?.apply {
            // With nothing to show, the item is hidden and the rest of the block is skipped, so
            // root padding and background also keep their defaults.
            if (titleRes == null && subtitleRes == null && summaryRes == null && imageRes == null) {
                visibility = GONE
                return@apply
            }
            visibility = VISIBLE
            val widthPixels = context.applicationContext.resources.displayMetrics.widthPixels
            // Centers a fixed-width card on wide screens: a 2000 px screen, a 1200 px card and a
            // 100 px margin give (2000 - 1200 - 100) / 2 = 350 px per side. Edge-to-edge mode, or
            // a screen no wider than the fold size, gets 0.
            val sidePadding = if (cardImageEdgeToEdge || widthPixels <= context.resources.getDimensionPixelSize(R.dimen.background_fold_size)) {
                0
            } else {
                val gameCardViewWidthPx = context.resources.getDimensionPixelSize(R.dimen.common_400dp)
                (widthPixels - gameCardViewWidthPx - superLayoutMarginLeftRightPx) / 2
            }
            setPadding(sidePadding, 0, sidePadding, 0)
            // Clipping is turned off so the image can extend into the padding instead of being cut
            // at it.
            if (cardImageEdgeToEdge) {
                ((this as? ViewGroup)?.apply {
                    clipToPadding = false
                    clipChildren = false
                })
            }
            cardImageWrapper?.apply {
                // The wrapper stays transparent; any card colour comes from the root background
                // set at the end.
                setCardBackgroundColor(Color.TRANSPARENT)
                setBackgroundColor(Color.TRANSPARENT)
                (layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                    params.topMargin = imageTopMarginPx
                }
                if (cardImageEdgeToEdge) {
                    clipChildren = false
                    clipToPadding = false
                    clipToOutline = false
                }
            }
            if (imageHeightPx > 0) {
                cardImageView?.layoutParams?.apply {
                    height = imageHeightPx
                }
            }
            if (cardImageEdgeToEdge) {
                contentLayout?.apply {
                    // The text keeps its inset by taking both the side padding and the root
                    // padding that the root gives up further down.
                    val edgePadding = sidePadding + rootPaddingHorizontalPx
                    setPadding(edgePadding, 0, edgePadding, 0)
                }
            }

            val title = titleView
            val titleColor = titleTextColor
            if (title != null) {
                // Text is set and styled only for a real id; otherwise the view is gone and takes
                // no space. Subtitle and summary follow the same rule.
                if (titleRes != null && titleRes != View.NO_ID) {
                    title.setText(titleRes!!)
                    if (titleTextSize > 0f) title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize)
                    if (titleColor != null) title.setTextColor(titleColor)
                    title.visibility = VISIBLE
                } else title.visibility = GONE
            }
            val subtitle = subtitleView
            val subtitleColor = subtitleTextColor
            if (subtitle != null) {
                if (subtitleRes != null && subtitleRes != View.NO_ID) {
                    subtitle.setText(subtitleRes!!)
                    if (subtitleTextSize > 0f) subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTextSize)
                    if (subtitleBold) subtitle.setTypeface(null, Typeface.BOLD)
                    if (subtitleColor != null) subtitle.setTextColor(subtitleColor)
                    subtitle.visibility = VISIBLE
                } else subtitle.visibility = GONE
            }
            val summary = summaryView
            val summaryColor = summaryTextColor
            if (summary != null) {
                if (summaryRes != null && summaryRes != View.NO_ID) {
                    summary.setText(summaryRes!!)
                    if (summaryTextSize > 0f) summary.setTextSize(TypedValue.COMPLEX_UNIT_PX, summaryTextSize)
                    if (summaryColor != null) summary.setTextColor(summaryColor)
                    if (summaryTextAlignment >= 0) summary.textAlignment = summaryTextAlignment
                    summary.visibility = VISIBLE
                } else summary.visibility = GONE
            }
            val imageView = cardImageView
            val resImg = imageRes
            if (resImg != null && imageView != null) {
                // The tag holds the last loaded id, so the same resource is not loaded into this
                // view again.
                val tag = imageView.getTag(R.id.iv_card)
                if ((tag as? Int) != resImg) {
                    AceshotPrefs.loadImage(imageView, resImg)
                    imageView.setTag(R.id.iv_card, resImg)
                }
            }
            if (cardImageEdgeToEdge) {
                (cardImageWrapper?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
                    // Clearing the side margins lets the image span the full width of the item.
                    marginStart = 0
                    marginEnd = 0
                }
            }
            // Edge-to-edge drops the root's horizontal padding because content_layout already
            // carries it.
            val h = if (cardImageEdgeToEdge) 0 else rootPaddingHorizontalPx
            this@GameCapabilityCardView.setPadding(h, rootPaddingTopPx, h, rootPaddingBottomPx)
            // Without the background flag, the root background is removed; with it, the inherited
            // background is replaced only when a colour was given.
            if (!showCardBg) {
                this@GameCapabilityCardView.background = null
            } else {
                cardBackgroundColor?.let { this@GameCapabilityCardView.setBackgroundColor(it) }
            }
        }
    }

    /**
     * Ancestors are only reachable once the view is attached, so clipping along the whole parent
     * chain is disabled here, letting the edge-to-edge image draw outside every container.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (cardImageEdgeToEdge) {
            var p = parent
            while (p != null) {
                (p as? ViewGroup)?.apply {
                    clipToPadding = false
                    clipChildren = false
                }
                p = p.parent
            }
            clipToPadding = false
            clipChildren = false
        }
    }
}

/**
 * hasValue separates an unset attribute from a colour whose value is 0, which getColor alone would
 * return in both cases.
 */
private fun TypedArray.getColorOrNull(index: Int): Int? =
    if (hasValue(index)) getColor(index, 0) else null

/**
 * Maps both an unset attribute and a resolved id of 0 to null, so callers only need to test for
 * null.
 */
private fun TypedArray.getResIdOrNull(index: Int): Int? =
    if (hasValue(index)) getResourceId(index, 0).takeIf { it != 0 } else null
