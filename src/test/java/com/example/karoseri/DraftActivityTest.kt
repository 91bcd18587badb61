/*
 * Builds a draft from the server's checkSj answer for SJ-2026-001 and stores it for USER, plus a
 * copy under another user. Only USER's draft may be listed. Tapping the row makes it the last
 * active SJ and opens PenyerahanActivity. Deleting it after confirming removes the draft and the
 * last-active key but leaves the other user's draft. After the success dialog is closed, the empty
 * state replaces the list.
 */
package com.example.karoseri

import android.content.DialogInterface
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DraftActivityTest {
    @get:Rule val backend = Backend()

    @Test fun listsThisUsersDraftsResumesAndDeletes() {
        val token = login()
        val tujuan = ApiClient.getInstance().checkSj(token, SjRequest("SJ-2026-001")).execute().body()!!.data!!
        // These two changes produce the "1 dari 2 Tujuan" and "1 / 3 Unit" progress checked below.
        tujuan[1].statusSemuaSelesai = true
        tujuan[1].listUnit[0].statusproses = 3
        prefs().edit().putString("draft_sj_${USER}_SJ-2026-001", Gson().toJson(tujuan))
            .putString("draft_sj_87654321_SJ-2026-002", Gson().toJson(tujuan))
            .putString("last_active_sj_$USER", "SJ-2026-002").commit()

        val activity = Robolectric.buildActivity(DraftActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.rvDraft)
        // The draft under 87654321 is left out, so only one row shows.
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.row(0)
        assertEquals("NOSJ: SJ-2026-001", row.findViewById<TextView>(R.id.tvAwbDraft).text.toString())
        assertEquals("Total 3 Unit di 2 Lokasi", row.findViewById<TextView>(R.id.tvQtyDraft).text.toString())
        assertEquals("Progres: 1 dari 2 Tujuan Selesai\n(1 / 3 Unit terkirim)", row.findViewById<TextView>(R.id.tvInfoFotoDraft).text.toString())

        row.performClick()
        assertEquals("SJ-2026-001", prefs().getString("last_active_sj_$USER", null))
        assertEquals(PenyerahanActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        row.findViewById<View>(R.id.btnHapusDraft).performClick()
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(prefs().contains("draft_sj_${USER}_SJ-2026-001"))
        // The tap made this SJ the last active one, so deleting it also clears that key.
        assertFalse(prefs().contains("last_active_sj_$USER"))
        assertTrue(prefs().contains("draft_sj_87654321_SJ-2026-002"))
        assertEquals("Draft Surat Jalan SJ-2026-001 telah dihapus.", latestDialog()!!.text(R.id.txtInfo))
        latestDialog()!!.findViewById<Button>(R.id.btnAksiDialog).performClick()
        // Checked after the success dialog is closed: with no drafts left, the empty text shows
        // and the list is hidden.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tvEmptyDraft).visibility)
        assertEquals(View.GONE, list.visibility)
    }
}
