/*
 * Checks RiwayatActivity after one hand-over made through the API. The hand-over is listed,
 * tapping it opens GalleryActivity with the note's photos, and a date range without hand-overs
 * shows the empty view instead of the list.
 */
package com.example.karoseri

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RiwayatActivityTest {
    @get:Rule val backend = Backend()

    @Test fun listsTodaysHandOverFiltersByRangeAndOpensTheGallery() {
        handOver(login())
        val activity = Robolectric.buildActivity(RiwayatActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvRiwayat)
        val empty = activity.findViewById<TextView>(R.id.tvEmpty)
        // The list becomes visible once the history answer arrives.
        idleUntil { list.visibility == View.VISIBLE }
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.row(0)
        assertEquals("NOSJ: SJ-2026-001", row.findViewById<TextView>(R.id.tvSjRiwayat).text.toString())
        assertEquals("SMK Negeri 2 Sidoarjo", row.findViewById<TextView>(R.id.tvTujuanRiwayat).text.toString())

        row.performClick()
        val gallery = shadowOf(activity).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, gallery.component!!.className)
        assertEquals("SJ-2026-001", gallery.getStringExtra("awb"))
        // handOver sent three main photos and one unit photo, so the gallery gets four.
        assertEquals(4, gallery.getStringArrayListExtra("list_foto")!!.size)

        // Both ends of the range get the same day. updateDate counts months from zero, and the
        // positive button writes the pick into the field.
        for (field in listOf(R.id.layoutStartDate, R.id.layoutEndDate)) {
            activity.findViewById<View>(field).performClick()
            val picker = latestDialog() as DatePickerDialog
            picker.updateDate(2025, 0, 15)
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
        }
        assertEquals("15 Jan 2025", activity.findViewById<TextView>(R.id.tvStartDate).text.toString())
        activity.findViewById<View>(R.id.btnFilter).performClick()
        // The chosen range leaves out the hand-over made during this run, so the empty view shows
        // and the list is hidden.
        idleUntil { empty.visibility == View.VISIBLE }
        assertEquals(View.GONE, list.visibility)
    }
}
