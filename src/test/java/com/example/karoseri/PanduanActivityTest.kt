/*
 * Opens PanduanActivity under Robolectric and checks its list. The list holds eight entries, each
 * collapsed at first. A tap on an entry's header shows its detail text, and a second tap hides it
 * again.
 */
package com.example.karoseri

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PanduanActivityTest {
    @Test fun showsEightEntriesThatOpenAndCloseOnTap() {
        val activity = Robolectric.buildActivity(PanduanActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvPanduan)
        assertEquals(8, list.adapter!!.itemCount)

        // Position 1 is the second entry, whose title carries the number 2. row() measures and
        // lays the list out before taking the view holder, so the view exists without a window.
        val row = list.row(1)
        assertEquals("2. Cara Penyerahan Unit (Surat Jalan / NOSJ)", row.findViewById<TextView>(R.id.tvJudulPanduan).text.toString())
        assertEquals(View.GONE, row.findViewById<View>(R.id.layoutDetailPanduan).visibility)

        row.findViewById<View>(R.id.layoutHeaderPanduan).performClick()
        // The row is fetched again after each click, so the assertion reads the view the list
        // shows now rather than the one tapped.
        val opened = list.row(1)
        assertEquals(View.VISIBLE, opened.findViewById<View>(R.id.layoutDetailPanduan).visibility)
        assertTrue(opened.findViewById<TextView>(R.id.tvIsiPanduan).text.startsWith("1. Buka menu Penyerahan"))

        opened.findViewById<View>(R.id.layoutHeaderPanduan).performClick()
        assertEquals(View.GONE, list.row(1).findViewById<View>(R.id.layoutDetailPanduan).visibility)
    }
}
