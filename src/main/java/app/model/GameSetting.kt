package app.model

import android.content.Intent

/** One entry of the main settings page and the page it opens. */
data class GameSetting(
    val id: Int,
    val iconResId: Int? = null,
    val titleRes: Int?,
    val descResId: Int? = null,
    val packageName: String?,
    val intent: Intent?,
    val flags: List<Int>? = null
)
