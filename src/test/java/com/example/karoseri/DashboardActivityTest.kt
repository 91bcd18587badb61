/*
 * Tests the dashboard. It counts the current month from the server's finished handovers plus this
 * user's drafts stored on the phone; another user's draft is stored too and must not count. For
 * today there is 1 done and 2 drafts, giving 3 tasks, 4 photos, a pie of Selesai 1 / Draft 2, and
 * one bar labelled with today's day. Switching the period to January 2020 fetches again. The two
 * drafts still count there, which shows drafts are not filtered by period. With no finished
 * handovers, the bar chart has no data and shows its empty text.
 */
package com.example.karoseri

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DashboardActivityTest {
    @get:Rule val backend = Backend()

    /**
     * Collects every NumberPicker depth first in layout order, so the first found is the month and
     * the second the year.
     */
    private fun View.pickers(): List<NumberPicker> = when (this) {
        is NumberPicker -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).pickers() }
        else -> emptyList()
    }

    @Test fun countsTheMonthWithThePhonesDraftsAndFetchesAChosenPeriod() {
        handOver(login())
        // Draft keys follow draft_sj_<user>_<nosj>; the key under 87654321 belongs to another
        // user.
        prefs().edit().putString("draft_sj_${USER}_SJ-2026-001", "[]").putString("draft_sj_${USER}_SJ-2026-002", "[]")
            .putString("draft_sj_87654321_SJ-2026-002", "[]").commit()
        val activity = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        val konten = activity.findViewById<View>(R.id.layoutKontenDashboard)
        fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()
        idleUntil { konten.visibility == View.VISIBLE }
        assertEquals("1", text(R.id.tvTugasSelesai))
        // 3 = 1 finished handover + 2 drafts for USER.
        assertEquals("3", text(R.id.tvTotalTugas))
        assertEquals("4", text(R.id.tvTotalFoto))

        val pie = activity.findViewById<PieChart>(R.id.pieChartStatus)
        assertEquals(listOf(1f to "Selesai", 2f to "Draft"), pie.data!!.dataSet.entries.map { it.value to it.label })
        assertEquals("Total\n3", pie.centerText)
        val bar = activity.findViewById<BarChart>(R.id.barChartHarian)
        // One bar at index 0 with height 1: the single handover made today. Its label below is
        // today's day of the month.
        assertEquals(listOf(0f to 1f), bar.data!!.dataSet.entries.map { it.x to it.y })
        val today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()
        assertEquals(listOf(today), (bar.xAxis.valueFormatter as IndexAxisValueFormatter).labels)

        activity.findViewById<View>(R.id.btnFilterPeriode).performClick()
        val dialog = latestDialog() as AlertDialog
        val (bulan, tahun) = dialog.window!!.decorView.pickers()
        // Month index 0 is shown as "Januari"; the year picker takes the year itself as its value.
        bulan.value = 0
        tahun.value = 2020
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { text(R.id.tvPeriode) == "Januari 2020" && konten.visibility == View.VISIBLE }
        assertEquals("0", text(R.id.tvTugasSelesai))
        assertEquals("2", text(R.id.tvTotalTugas))
        assertEquals(listOf(2f to "Draft"), pie.data!!.dataSet.entries.map { it.value to it.label })
        // The bar chart gets no data at all rather than empty bars, so its noDataText is what the
        // user sees.
        assertNull(bar.data)
        assertEquals("Belum ada penyerahan di bulan ini", bar.noDataText)
    }
}
