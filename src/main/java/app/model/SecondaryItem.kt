package app.model

import androidx.fragment.app.Fragment
import com.coloros.gamesettings.widget.ContentDisplayInfo

/** One tab of a feature page: its title, page, header content and the texts under it. */
data class SecondaryItem(
    val id: Int,
    val title: Int = 0,
    val fragment: Fragment? = null,
    val contentDisplayInfo: ContentDisplayInfo? = null,
    val corpusTag: String? = null,
    val instructionRecordContent: Int? = null,
    val viewMoreRouter: Int? = null,
    val backGroundLayout: Int? = null,
    val headerInline: Boolean? = null
)
