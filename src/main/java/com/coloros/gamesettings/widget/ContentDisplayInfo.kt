package com.coloros.gamesettings.widget

import android.graphics.drawable.Drawable

/**
 * Data holder class for ContentDisplayLayout display information.
 * <p>
 * This class encapsulates all visual content for the three-part layout,
 * supporting both resource IDs and programmatically created drawables.
 */
data class ContentDisplayInfo(
    var centerImageResId: Int? = null,
    val centerImageDrawable: Drawable? = null,
    var centerPagFileName: String? = null,
    var centerPagFileNameNight: String? = null,
    var leftImageResId: Int? = null,
    val leftImageDrawable: Drawable? = null,
    val leftLabel: CharSequence? = null,
    var leftLabelResId: Int? = null,
    var leftPagFileName: String? = null,
    val leftPagFileNameNight: String? = null,
    var rightImageResId: Int? = null,
    val rightImageDrawable: Drawable? = null,
    val rightLabel: CharSequence? = null,
    var rightLabelResId: Int? = null,
    var rightPagFileName: String? = null,
    val rightPagFileNameNight: String? = null,
    val desc: CharSequence? = null,
    var descResId: Int? = null,
    var centerCardHeightPx: Int? = null,
    var playButtonVisible: Boolean = false,
    var pagRepeatCount: Int = -1,
)
