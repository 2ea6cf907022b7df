/*
 * Opens OpenSourceStatementActivity and waits until its RecyclerView has children. It then checks
 * that the first row shows the first line of the bundled open_source_notice.txt asset and that the
 * adapter holds more than one item.
 */
package com.coloros.gamesettings.activity

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.gamesettings.R
import com.coloros.gamesettings.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OpenSourceStatementActivityTest {
    @Test
    fun theListFillsFromTheAsset() {
        val activity = Robolectric.buildActivity(OpenSourceStatementActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        // The asset is read on a background thread.
        idleUntil { list.childCount > 0 }
        // Reads the same asset directly to get the expected text of the first row.
        val firstLine = activity.assets.open("open_source_notice.txt").bufferedReader().readLine()
        assertEquals(firstLine, (list.getChildAt(0) as TextView).text.toString())
        // More than one item shows that the notice is split into rows and not shown as a single
        // block.
        assertTrue(list.adapter!!.itemCount > 1)
    }
}
