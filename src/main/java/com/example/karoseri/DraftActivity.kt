/*
 * Lists locally saved Surat Jalan drafts, each kept in SharedPreferences as a JSON array of
 * TujuanData under a key built from the user id and note number. Every onResume rescans the
 * preferences, turns each readable draft into a DraftModel summary for the adapter and switches
 * between the list and the empty message. Tapping an item records it as the user's active note and
 * opens PenyerahanActivity. Delete asks for confirmation, removes the draft JSON and, if needed,
 * the active marker, then rescans. onCreate must run first, since onResume uses the lateinit views
 * and adapter it sets.
 */
package com.example.karoseri

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DraftActivity : AppCompatActivity() {

    private lateinit var sharedPref: SharedPreferences
    private lateinit var rvDraft: RecyclerView
    private lateinit var tvEmptyDraft: TextView
    private lateinit var btnBackDraft: ImageView

    private lateinit var draftAdapter: DraftAdapter
    /**
     * Passed to the adapter in onCreate, then cleared and refilled by loadSemuaDraft on each scan.
     */
    private val listDataDraft = mutableListOf<DraftModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_draft)

        // One preferences file holds the user id, each draft's JSON and the per-user active note
        // marker, so the key formats used here must match wherever they are read or written.
        sharedPref = getSharedPreferences("OkgasbroPrefs", Context.MODE_PRIVATE)

        rvDraft = findViewById(R.id.rvDraft)
        tvEmptyDraft = findViewById(R.id.tvEmptyDraft)
        btnBackDraft = findViewById(R.id.btnBackDraft)

        btnBackDraft.setOnClickListener { finish() }

        // Inisialisasi Adapter dan Rekam Aksi Sentuhan
        draftAdapter = DraftAdapter(
            listDraft = listDataDraft,
            onItemClick = { selectedSj ->
                // Menandai SJ terpilih sebagai draft aktif pengguna
                val userId = sharedPref.getString("user_idpengguna", "Unknown")
                sharedPref.edit().putString("last_active_sj_$userId", selectedSj).apply()

                val intent = Intent(this, PenyerahanActivity::class.java)
                startActivity(intent)
            },
            onDeleteClick = { sjTarget ->
                konfirmasiHapusDraft(sjTarget) // Memunculkan Dialog
            }
        )

        rvDraft.layoutManager = LinearLayoutManager(this)
        rvDraft.adapter = draftAdapter
    }

    /**
     * The first listing also happens here, because onCreate only sets up the views and the
     * adapter.
     */
    override fun onResume() {
        super.onResume()
        loadSemuaDraft() // Selalu memuat ulang daftar draft setiap layar aktif
    }

    // --- FUNGSI KONFIRMASI DAN EKSEKUSI PENGHAPUSAN ---
    private fun konfirmasiHapusDraft(nosj: String) {
        AlertDialog.Builder(this)
            .setTitle("Hapus Draft?")
            .setMessage("Apakah Anda yakin ingin menghapus draft Surat Jalan $nosj? Data foto yang belum dikirim ke server akan terhapus secara lokal.")
            .setPositiveButton("Hapus") { _, _ ->
                eksekusiHapusDraft(nosj)
            }
            .setNegativeButton("Batal", null)
            .show()
    }

    /**
     * Example: with userId 7 and nosj SJ01, this removes the key draft_sj_7_SJ01.
     */
    private fun eksekusiHapusDraft(nosj: String) {
        val editor = sharedPref.edit()
        val userId = sharedPref.getString("user_idpengguna", "Unknown")

        // 1. Hapus JSON-nya
        editor.remove("draft_sj_${userId}_${nosj}")

        // 2. Jika draft yang dihapus adalah draft yang sedang aktif,
        // hapus juga kunci last_active_sj milik pengguna
        val activeKey = "last_active_sj_$userId"
        // This reads from sharedPref rather than the editor, so it sees the marker as stored
        // before this edit.
        if (sharedPref.getString(activeKey, "") == nosj) {
            editor.remove(activeKey)
        }

        // apply updates the in-memory preferences at once, so loadSemuaDraft below no longer sees
        // the removed key even before the disk write finishes.
        editor.apply()

        // 3. Segarkan Layar
        loadSemuaDraft()

        // Munculkan pesan sukses
        Pesan(this).tampilsukses(
            judul = "Berhasil",
            pesan = "Draft Surat Jalan $nosj telah dihapus.",
            buttonText = "OK",
            onConfirm = {
                // Tidak ada aksi tambahan, OK cuma buat nutup pesan
            }
        )
    }

    /**
     * The list order follows the map returned by sharedPref.all and is not sorted here.
     */
    private fun loadSemuaDraft() {
        listDataDraft.clear()

        // With no stored user id, the prefix uses Unknown and matches keys built with the same
        // fallback.
        val userId = sharedPref.getString("user_idpengguna", "Unknown")
        val allEntries = sharedPref.all
        val gson = Gson()
        // A TypeToken keeps the List<TujuanData> element type that generics erase at runtime, so
        // Gson builds TujuanData items.
        val type = object : TypeToken<List<TujuanData>>() {}.type
        val prefix = "draft_sj_${userId}_"

        // Pindai seluruh entri SharedPreferences yang merupakan draft milik pengguna
        for ((key, value) in allEntries) {
            if (key.startsWith(prefix) && value is String) {
                // Example: the prefix draft_sj_7_ has length 11, so the key draft_sj_7_SJ01 gives
                // nosj SJ01.
                val nosj = key.substring(prefix.length)

                // Any exception while parsing or summarising skips only this draft; its stored
                // JSON is left in place.
                try {
                    val listTujuan: List<TujuanData> = gson.fromJson(value, type)
                    // Empty drafts are hidden, and this check keeps the listTujuan[0] reads below
                    // in range.
                    if (listTujuan.isEmpty()) continue

                    val totalSekolah = listTujuan.size
                    val sekolahSelesai = listTujuan.count { it.statusSemuaSelesai }

                    var totalUnit = 0
                    var unitSelesai = 0
                    for (tugas in listTujuan) {
                        totalUnit += tugas.jumlahUnit
                        // A unit counts as sent only when its statusproses equals 3, while
                        // totalUnit sums each destination's jumlahUnit instead of counting
                        // listUnit entries.
                        unitSelesai += tugas.listUnit.count { it.statusproses == 3 }
                    }

                    // Example: 3 destinations with 1 fully done, and units 4 + 8 with 5 at status
                    // 3, gives "1 dari 3 Tujuan Selesai" and "(5 / 12 Unit terkirim)".
                    val statusProgres = "Progres: $sekolahSelesai dari $totalSekolah Tujuan Selesai\n($unitSelesai / $totalUnit Unit terkirim)"

                    // The first destination stands for the whole draft in the customer and route
                    // text, and null cities show as -.
                    val namaPelangganPerwakilan = listTujuan[0].namapelanggan
                    val tujuanPertama = listTujuan[0].tujuanNama
                    val originKota = listTujuan[0].originKota ?: "-"
                    val destinasiKota = listTujuan[0].destinasiKota ?: "-"
                    val strRute = "$originKota ➔ $destinasiKota"

                    val model = DraftModel(
                        nosj = nosj,
                        pelanggan = "$namaPelangganPerwakilan\n(Inc: $tujuanPertama, dll)",
                        rute = strRute,
                        qtyUnit = "Total $totalUnit Unit di $totalSekolah Lokasi",
                        infoFoto = statusProgres
                    )
                    listDataDraft.add(model)

                } catch (e: Exception) {
                    // Draft yang rusak dilewati
                }
            }
        }

        // When nothing is found, only the empty message is shown and updateData is not called.
        if (listDataDraft.isEmpty()) {
            tampilkanDataKosong(true)
        } else {
            tampilkanDataKosong(false)
            draftAdapter.updateData(listDataDraft)
        }
    }

    /**
     * Shows exactly one of the two views: the empty message or the list.
     */
    private fun tampilkanDataKosong(isEmpty: Boolean) {
        if (isEmpty) {
            tvEmptyDraft.visibility = View.VISIBLE
            rvDraft.visibility = View.GONE
        } else {
            tvEmptyDraft.visibility = View.GONE
            rvDraft.visibility = View.VISIBLE
        }
    }
}
