/*
 * Shows the user's history records for a chosen date range. onCreate wires the views and sets both
 * ends of the range to today, then loads once. After that, the two date pickers only change the
 * stored range strings and their labels, and the filter button reloads with whatever is stored.
 * fetchRiwayatData sends the saved token and the range through an asynchronous Retrofit call, then
 * switches between the progress bar, the empty text and the list depending on the outcome. Tapping
 * a row collects that record's photo paths and opens GalleryActivity with them.
 */
package com.example.karoseri

import android.app.DatePickerDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RiwayatActivity : AppCompatActivity() {

    private lateinit var sharedPref: SharedPreferences
    private lateinit var btnBack: ImageView
    private lateinit var rvRiwayat: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var tvEmpty: TextView
    
    // Components Filter
    private lateinit var layoutStartDate: LinearLayout
    private lateinit var layoutEndDate: LinearLayout
    private lateinit var tvStartDate: TextView
    private lateinit var tvEndDate: TextView
    private lateinit var btnFilter: CardView 
    
    private lateinit var riwayatAdapter: RiwayatAdapter
    /**
     * Only seeds the adapter with an empty list. Later results go straight into the adapter
     * through updateData, not into this field.
     */
    private var listRiwayat: List<RiwayatData> = emptyList()

    // Date Formatters
    private val apiDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    /**
     * Labels use Indonesian month abbreviations, while apiDateFormat keeps the fixed yyyy-MM-dd
     * form the request sends.
     */
    private val uiDateFormat = SimpleDateFormat("dd MMM yyyy", Locale("id", "ID"))
    
    /**
     * onCreate sets both values to today before the first fetch, so a request never goes out with
     * these empty strings. After that, only the date picker changes them.
     */
    private var startDateApiStr = ""
    private var endDateApiStr = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_riwayat)

        // The token read from this private preferences file is looked up again on every fetch, not
        // cached.
        sharedPref = getSharedPreferences("OkgasbroPrefs", Context.MODE_PRIVATE)

        btnBack = findViewById(R.id.btnBack)
        rvRiwayat = findViewById(R.id.rvRiwayat)
        progressBar = findViewById(R.id.progressBar)
        tvEmpty = findViewById(R.id.tvEmpty)

        // Tautkan ID dari XML
        layoutStartDate = findViewById(R.id.layoutStartDate)
        layoutEndDate = findViewById(R.id.layoutEndDate)
        tvStartDate = findViewById(R.id.tvStartDate)
        tvEndDate = findViewById(R.id.tvEndDate)
        btnFilter = findViewById(R.id.btnFilter)

        // Setup RecyclerView
        riwayatAdapter = RiwayatAdapter(listRiwayat) { selectedData ->
            // AKSI KETIKA ITEM RIWAYAT DIKLIK
            val listFotoPath = ArrayList<String>()

            // 1. Kumpulkan Foto Dokumen (Hanya yang tidak null)
            selectedData.fotoDokumen.plang?.let { listFotoPath.add(it) }
            selectedData.fotoDokumen.bast?.let { listFotoPath.add(it) }
            selectedData.fotoDokumen.penerima?.let { listFotoPath.add(it) }

            // 2. Kumpulkan Foto Unit (Bisa lebih dari 1)
            listFotoPath.addAll(selectedData.fotoUnit)

            // 3. Arahkan ke GalleryActivity secara langsung dengan membawa path gambar
            val intent = Intent(this, GalleryActivity::class.java)
            // The receiving activity must read the same keys, "awb" and "list_foto", or it gets no
            // data.
            intent.putExtra("awb", selectedData.nosj)

            // Kirim array string path gambarnya
            intent.putStringArrayListExtra("list_foto", listFotoPath)

            startActivity(intent)
        }
        rvRiwayat.layoutManager = LinearLayoutManager(this)
        rvRiwayat.adapter = riwayatAdapter

        btnBack.setOnClickListener { finish() }

        // Set Default Tanggal: Hari Ini hingga Hari Ini
        val today = Date()
        // Both ends are today, so the first automatic load covers only the current day.
        startDateApiStr = apiDateFormat.format(today)
        endDateApiStr = apiDateFormat.format(today)

        tvStartDate.text = uiDateFormat.format(today)
        tvEndDate.text = uiDateFormat.format(today)

        // Setup Listener untuk Date Picker (DatePickerDialog Bawaan Android)
        layoutStartDate.setOnClickListener { showDatePicker(true) }
        layoutEndDate.setOnClickListener { showDatePicker(false) }

        // Setup Listener Tombol Filter
        btnFilter.setOnClickListener {
            // Sends the range stored at click time, so a date picked without tapping this button
            // has no effect on the list.
            fetchRiwayatData(startDateApiStr, endDateApiStr)
        }

        // Lakukan panggilan data pertama kali
        fetchRiwayatData(startDateApiStr, endDateApiStr)
    }

    /**
     * The dialog always opens on today's date, not on the previously picked one. Picking a date
     * only updates the chosen end, both its API string and its label; no request is made until the
     * filter button is tapped.
     */
    private fun showDatePicker(isStartDate: Boolean) {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(this, { _, selectedYear, selectedMonth, selectedDay ->
            val selectedCalendar = Calendar.getInstance()
            // The picker's zero-based month matches Calendar's, so it is passed through unchanged.
            // The time of day stays at now, but only the date part is formatted.
            selectedCalendar.set(selectedYear, selectedMonth, selectedDay)
            val selectedDate = selectedCalendar.time

            if (isStartDate) {
                startDateApiStr = apiDateFormat.format(selectedDate)
                tvStartDate.text = uiDateFormat.format(selectedDate)
            } else {
                endDateApiStr = apiDateFormat.format(selectedDate)
                tvEndDate.text = uiDateFormat.format(selectedDate)
            }
        }, year, month, day)

        datePickerDialog.show()
    }

    /**
     * Hides the list and the empty text while the request runs, so every outcome below must decide
     * again which of them to show.
     */
    private fun fetchRiwayatData(startDate: String, endDate: String) {
        progressBar.visibility = View.VISIBLE
        tvEmpty.visibility = View.GONE
        rvRiwayat.visibility = View.GONE

        // With no saved token, the header becomes "Bearer " followed by an empty string.
        val token = sharedPref.getString("auth_token", "") ?: ""
        val bearerToken = "Bearer $token"

        // Panggil API dengan parameter dari Date Picker
        ApiClient.getInstance().getRiwayat(bearerToken, startDate, endDate).enqueue(object : Callback<RiwayatResponse> {
            override fun onResponse(call: Call<RiwayatResponse>, response: Response<RiwayatResponse>) {
                progressBar.visibility = View.GONE

                if (response.isSuccessful && response.body() != null) {
                    val responseData = response.body()!!

                    // Only an exact "success" status counts as data. Any other status shows the
                    // server's message instead.
                    if (responseData.status == "success") {
                        val list = responseData.data
                        // On an empty result, the adapter is not updated, so it keeps its previous
                        // rows, which stay hidden.
                        if (list.isEmpty()) {
                            tvEmpty.visibility = View.VISIBLE
                            rvRiwayat.visibility = View.GONE
                        } else {
                            tvEmpty.visibility = View.GONE
                            rvRiwayat.visibility = View.VISIBLE
                            riwayatAdapter.updateData(list)
                        }
                    } else {
                        // The list stays hidden here because it was set GONE at the start of the
                        // fetch.
                        Toast.makeText(this@RiwayatActivity, responseData.message, Toast.LENGTH_SHORT).show()
                        tvEmpty.visibility = View.VISIBLE
                    }
                } else {
                    Toast.makeText(this@RiwayatActivity, "Gagal memuat data dari server.", Toast.LENGTH_SHORT).show()
                    tvEmpty.visibility = View.VISIBLE
                }
            }

            // Called when no HTTP response was obtained, for example on a connection or conversion
            // error. The exception message goes into the toast.
            override fun onFailure(call: Call<RiwayatResponse>, t: Throwable) {
                progressBar.visibility = View.GONE
                Toast.makeText(this@RiwayatActivity, "Masalah Koneksi: ${t.message}", Toast.LENGTH_SHORT).show()
                tvEmpty.visibility = View.VISIBLE
            }
        })
    }
}
