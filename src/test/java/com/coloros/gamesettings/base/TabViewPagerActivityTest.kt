/*
 * Tests TabViewPagerActivity against configs written to the RUS preference. storeConfig saves each
 * config with a high version and drops the manager's cache, so the next open reads it. open builds
 * the activity for an action, and page() finds a tab's fragment by the "f" tag that the ViewPager2
 * adapter gives it. The tests cover several behaviours: which tabs a group shows, merging of
 * supported games, closing for unknown actions or missing groups, the image-comparison divider's
 * clamped drag and fading labels, and the audio demo playing one side at a time with matching
 * icons. tearDown clears the config cache and the MediaPlayer shadow's state so that tests do not
 * leak into each other.
 */
package com.coloros.gamesettings.base

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.coloros.gamesettings.R
import com.coloros.gamesettings.fragment.AudioEffectFragment
import com.coloros.gamesettings.manager.GameSettingsConfigManager
import com.coloros.gamesettings.widget.ImageComparisonLabelTextView
import com.coloros.gamesettings.widget.ImageComparisonView
import com.coloros.gamesettings.widget.SupportGamesRecyclerView
import com.coloros.gamesettings.idleUntil
import com.coui.appcompat.tablayout.COUITabLayout
import com.coui.appcompat.toolbar.COUIToolbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TabViewPagerActivityTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        GameSettingsConfigManager.clearCache()
        ShadowMediaPlayer.resetStaticState()
    }

    /** A newer RUS config (the real config path). */
    private fun storeConfig(items: String) {
        // Uses commit, not apply, so the write has finished before the cache is dropped and the
        // activity opens.
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString(
            "rus_gamesettings_xml",
            """<game-settings-config version="99999999" model="test">$items</game-settings-config>"""
        ).commit()
        // Dropping the cache after the write makes the manager read the stored config the next
        // time it is asked.
        GameSettingsConfigManager.clearCache()
    }

    /**
     * setClass keeps the action but points the intent explicitly at TabViewPagerActivity.
     */
    private fun open(action: String) = Robolectric.buildActivity(
        TabViewPagerActivity::class.java,
        Intent("com.coloros.gamesettings.action.$action").setClass(context, TabViewPagerActivity::class.java)
    ).setup().get()

    /** The page of tab [position] (FragmentStateAdapter tags it "f" + its item id). */
    private fun TabViewPagerActivity.page(position: Int): Fragment =
        supportFragmentManager.findFragmentByTag("f$position")!!

    @Test
    fun anActionOpensItsGroupTabsWithHeaderAndSupportedGames() {
        // The control group lists 2002002 before 2002000. Entry z names a missing package and
        // zeta, and entry z2 names zeta again.
        storeConfig(
            """<item name="page_config"><group name="control"><page id="2002002"/><page id="2002000"/></group></item>""" +
                """<item name="game_gyro">""" +
                """<entry name="a" packageName="com.example.alpha" label="Alpha" imageRes="" address=""/>""" +
                """<entry name="z" packageName="com.example.missing, com.example.zeta" label="Zeta" imageRes="" address=""/>""" +
                """<entry name="z2" packageName="com.example.zeta" label="Zeta" imageRes="" address=""/>""" +
                "</item>"
        )
        // Only zeta is installed, under the label "Zeta Installed"; alpha and the missing package
        // stay uninstalled.
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.zeta"
            applicationInfo = ApplicationInfo().apply { packageName = "com.example.zeta"; nonLocalizedLabel = "Zeta Installed" }
        })
        val activity = open("CONTROL_GYROSCOPE")
        assertEquals(activity.getString(R.string.gs_main_control), activity.findViewById<COUIToolbar>(R.id.toolbar)!!.title)
        // The config's ids in the built-in order; the action's own tab is selected.
        val tabs = activity.findViewById<COUITabLayout>(R.id.tab_layout)!!
        assertEquals(listOf("Rapid touch", "Gyroscope adjustment"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // CONTROL_GYROSCOPE must select the second of the two tabs, at position 1.
        assertEquals(1, tabs.selectedTabPosition)

        // requireView fails if the tab's fragment has no view yet.
        val page = activity.page(1).requireView()
        // The header shows the center card and the description only.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.center_card)!!.visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.left_right_layout)!!.visibility)
        assertEquals(activity.getString(R.string.gs_control_gyroscope_adjustment_desc), page.findViewById<TextView>(R.id.tv_desc)!!.text.toString())
        // Entries of one game are merged; the installed one comes first, with its own label.
        val list = page.findViewById<SupportGamesRecyclerView>(R.id.layout_game_list)!!
        // Three entries give two rows, because z and z2 both name zeta and are merged while alpha
        // stays separate.
        idleUntil(300) { list.visibility == View.VISIBLE && list.childCount == 2 }
        // Installed zeta comes first and shows the package manager's label rather than the
        // config's "Zeta".
        assertEquals(listOf("Zeta Installed", "Alpha"), (0 until 2).map { list.getChildAt(it).findViewById<TextView>(android.R.id.title)!!.text.toString() })
    }

    @Test
    fun anUnknownActionOrAGroupMissingFromTheConfigClosesThePage() {
        // This config has only a frame_rate group.
        storeConfig("""<item name="page_config"><group name="frame_rate"><page id="2001000"/></group></item>""")
        // UNKNOWN matches no group, while AUDIO_EQUALIZER is a known action whose group is missing
        // from this config; both must finish the activity.
        assertTrue(open("UNKNOWN").isFinishing)
        assertTrue(open("AUDIO_EQUALIZER").isFinishing)
    }

    /**
     * Sends a single touch at x, vertically centred, with the same down time and event time,
     * through dispatchTouchEvent as a real touch would arrive.
     */
    private fun ImageComparisonView.touch(action: Int, x: Float) {
        val now = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, height / 2f, 0))
    }

    @Test
    fun graphicsTabDividerDragsWithinBoundsAndTheLabelItPassesFades() {
        // Tab 1 of the graphics group; idling the looper lets layout and posted work run, so the
        // view has a width.
        val page = open("GRAPHICS_SUPER_HDR").page(1).requireView()
        shadowOf(Looper.getMainLooper()).idle()
        val view = page.findViewById<ImageComparisonView>(R.id.image_comparison)!!
        val before = page.findViewById<ImageComparisonLabelTextView>(R.id.label_before)!!
        val after = page.findViewById<ImageComparisonLabelTextView>(R.id.label_after)!!
        assertEquals(context.getString(R.string.gs_graphics_quality_original), before.text.toString())
        assertTrue(view.width > 0)

        // dragged to the far start: held at 5 %, the before label fades, the after label does not
        view.touch(MotionEvent.ACTION_DOWN, 0f)
        // A touch at x = 0 is held at 5 % of the width, so a 1000-pixel view clips the start image
        // at 50.
        assertEquals((view.width * 0.05f).toInt(), view.startImageView.clipBounds.right)
        assertTrue(before.enableFade)
        assertFalse(after.enableFade)
        // dragged to the far end: held at 95 %
        view.touch(MotionEvent.ACTION_MOVE, view.width + 50f)
        view.touch(MotionEvent.ACTION_UP, view.width.toFloat())
        assertEquals((view.width * 0.95f).toInt(), view.endImageView.clipBounds.left)
        assertFalse(before.enableFade)
        assertTrue(after.enableFade)
    }

    /**
     * createdFromResId gives the drawable resource the ImageView currently shows.
     */
    private fun ImageView.icon() = shadowOf(drawable).createdFromResId

    @Test
    fun audioDemoPlaysOneSideAtATimeAndTheIconsFollow() {
        // the sounds "play" for 500 ms, the placeholder PAGs for 2 s
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(500, 0) }
        // Tab 0 of the audio group is cast to AudioEffectFragment to reach its two animations.
        val fragment = open("AUDIO_ENHANCEMENT").page(0) as AudioEffectFragment
        val page = fragment.requireView()
        val beforeBox = page.findViewById<ViewGroup>(R.id.layout_before_content_container)!!
        val afterBox = page.findViewById<ViewGroup>(R.id.layout_after_content_container)!!
        idleUntil(300) { beforeBox.childCount == 1 && afterBox.childCount == 1 } // first frames shown
        val before = page.findViewById<ImageView>(R.id.btn_play_before)!!
        val after = page.findViewById<ImageView>(R.id.btn_play_after)!!

        before.performClick()
        idleUntil(300) { fragment.beforeAnimation!!.isPlaying() }
        assertEquals(R.drawable.ic_pause_gray, before.icon())
        // Starting the after side must stop the before side and turn the before icon back to play.
        after.performClick()
        idleUntil(300) { fragment.afterAnimation!!.isPlaying() }
        assertFalse(fragment.beforeAnimation!!.isPlaying())
        assertEquals(R.drawable.ic_play_gray, before.icon())
        assertEquals(R.drawable.ic_pause_gray, after.icon())

        // the after demo ends on its own: its icon goes back to play
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        // After 2100 ms, past the 2 s of the after PAG, playback has stopped on its own and the
        // after icon shows play again.
        assertFalse(fragment.afterAnimation!!.isPlaying())
        assertEquals(R.drawable.ic_play_gray, after.icon())
    }
}
