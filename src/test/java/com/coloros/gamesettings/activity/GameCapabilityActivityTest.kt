/*
 * Opens GameCapabilityActivity and walks its whole view tree. It checks the toolbar's title and
 * its position in the app bar, four visible capability cards with the first card's title, and a
 * single big image. It then waits until every card image and the big image have a drawable from
 * Glide's background loads, and finally checks the status bar colour and the footer height.
 * View.all flattens the tree depth-first, each view before its children, so filterIsInstance finds
 * views at any depth.
 */
package com.coloros.gamesettings.activity

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.coloros.gamesettings.R
import com.coloros.gamesettings.widget.GameCapabilityCardView
import com.coloros.gamesettings.widget.GlideBigImageView
import com.coloros.gamesettings.idleUntil
import com.coui.appcompat.toolbar.COUIToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameCapabilityActivityTest {
    /**
     * A plain view contributes only itself; a ViewGroup adds each child's subtree in child order.
     */
    private fun View.all(): List<View> =
        listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    @Test
    fun capabilityPageShowsTitleCardsAndFooter() {
        val activity = Robolectric.buildActivity(GameCapabilityActivity::class.java).setup().get()
        val toolbar = activity.findViewById<COUIToolbar>(R.id.toolbar)!!
        assertEquals(activity.getString(R.string.gs_main_coloros_game_capability), toolbar.title)
        // The status-bar spacer sits above the toolbar in the app bar.
        assertEquals(1, activity.appBarLayout!!.indexOfChild(toolbar))

        val content = activity.findViewById<ViewGroup>(R.id.fragment_scroll_container)!!
        val views = content.all()
        val cards = views.filterIsInstance<GameCapabilityCardView>()
        // Exactly four cards, so a card added to or removed from the layout fails this check.
        assertEquals(4, cards.size)
        assertTrue(cards.all { it.visibility == View.VISIBLE })
        assertEquals(
            activity.getString(R.string.capability_performance_title),
            cards[0].findViewById<TextView>(R.id.tv_title)!!.text.toString(),
        )
        assertEquals(1, views.filterIsInstance<GlideBigImageView>().size)
        // The pictures arrive through Glide's background loads.
        val images = cards.map { it.findViewById<ImageView>(R.id.iv_card)!! } + views.filterIsInstance<GlideBigImageView>()
        // Up to 1000 rounds of about 10 ms; the assertion after it repeats the condition so the
        // test fails with an assertion if it is not met.
        idleUntil(1000) { images.all { it.drawable != null } }
        assertTrue(images.all { it.drawable != null })

        val bg = ContextCompat.getColor(activity, R.color.capability_bg)
        // The status bar must take the page's own background colour resource.
        assertEquals(bg, activity.window.statusBarColor)
        val footer = activity.findViewById<View>(R.id.view_footer)!!
        // The footer is expected to be the bottom-margin dimen plus the navigation bar height, so
        // subtracting that height must leave the dimen. When the system has no such dimen, the
        // helper yields 0 and the footer must equal the margin alone.
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.footer_min_margin_bottom),
            footer.layoutParams.height - navigationBarHeight(activity))
    }

    private fun navigationBarHeight(activity: GameCapabilityActivity): Int {
        val id = activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        // getIdentifier returns 0 when the system resource does not exist, which is counted here
        // as a bar of height 0.
        return if (id != 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}
