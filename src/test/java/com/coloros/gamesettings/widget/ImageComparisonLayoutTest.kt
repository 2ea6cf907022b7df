package com.coloros.gamesettings.widget

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import com.coloros.gamesettings.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ImageComparisonLayoutTest {
    private fun ImageComparisonView.touch(action: Int, x: Float) {
        val now = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, height / 2f, 0))
    }

    @Test
    fun dividerDragsWithinBoundsAndTheLabelItPassesFades() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().visible().get()
        val layout = LayoutInflater.from(activity).inflate(R.layout.fragment_graphic_quality, null) as ImageComparisonLayout
        activity.setContentView(layout)
        layout.setDisplayInfos(
            ContentDisplayInfo(
                leftLabelResId = R.string.gs_main_frame_rate, rightLabelResId = R.string.gs_main_graphics_quality,
                leftImageResId = R.drawable.ic_item_capability, rightImageResId = R.drawable.ic_item_elite,
            )
        )
        shadowOf(Looper.getMainLooper()).idle()
        val view = layout.findViewById<ImageComparisonView>(R.id.image_comparison)!!
        val before = layout.findViewById<ImageComparisonLabelTextView>(R.id.label_before)!!
        val after = layout.findViewById<ImageComparisonLabelTextView>(R.id.label_after)!!
        assertEquals(activity.getString(R.string.gs_main_frame_rate), before.text.toString())
        assertEquals(View.VISIBLE, view.startImageView.visibility)
        assertTrue(view.width > 0)

        // dragged to the far start: held at 5 %, the before label fades, the after label does not
        view.touch(MotionEvent.ACTION_DOWN, 0f)
        assertEquals((view.width * 0.05f).toInt(), view.startImageView.clipBounds.right)
        assertTrue(before.enableFade)
        assertFalse(after.enableFade)

        // dragged to the far end: held at 95 %
        view.touch(MotionEvent.ACTION_MOVE, view.width.toFloat() + 50f)
        view.touch(MotionEvent.ACTION_UP, view.width.toFloat())
        assertEquals((view.width * 0.95f).toInt(), view.endImageView.clipBounds.left)
        assertFalse(before.enableFade)
        assertTrue(after.enableFade)
    }
}
