/*
 * Shows a monthly work dashboard for the signed-in user. onCreate binds the views, sets the period
 * to the current month and year, and makes the first fetch; the period dialog changes that period
 * and fetches again. fetchDashboardData calls the dashboard endpoint asynchronously and, on
 * success, hands the data to updateUi. updateUi adds the server's completed count to the number of
 * drafts kept in SharedPreferences, then fills the text fields, the pie chart and the bar chart.
 * currentMonth and currentYear hold the active period between these calls, and every view must be
 * bound before the first fetch.
 */
package com.example.karoseri

import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.Calendar

class DashboardActivity : AppCompatActivity() {

    private lateinit var sharedPref: SharedPreferences
    private lateinit var btnBackDashboard: ImageView
    private lateinit var pbDashboard: ProgressBar
    private lateinit var layoutKontenDashboard: LinearLayout

    // Komponen Filter
    private lateinit var btnFilterPeriode: CardView
    private lateinit var tvPeriode: TextView
    private val namaBulan = arrayOf("Januari", "Februari", "Maret", "April", "Mei", "Juni", "Juli", "Agustus", "September", "Oktober", "November", "Desember")
    /**
     * Holds the month as 1 to 12, unlike Calendar.MONTH and the namaBulan index, which both start
     * at 0. It stays 0 until onCreate sets it.
     */
    private var currentMonth = 0
    private var currentYear = 0

    // Komponen Angka
    private lateinit var tvTotalTugas: TextView
    private lateinit var tvTugasSelesai: TextView
    private lateinit var tvTotalFoto: TextView

    // Komponen Grafik
    private lateinit var pieChartStatus: PieChart
    private lateinit var barChartHarian: BarChart

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)

        sharedPref = getSharedPreferences("OkgasbroPrefs", MODE_PRIVATE)

        // 1. Inisialisasi Views
        btnBackDashboard = findViewById(R.id.btnBackDashboard)
        pbDashboard = findViewById(R.id.pbDashboard)
        layoutKontenDashboard = findViewById(R.id.layoutKontenDashboard)

        btnFilterPeriode = findViewById(R.id.btnFilterPeriode)
        tvPeriode = findViewById(R.id.tvPeriode)

        tvTotalTugas = findViewById(R.id.tvTotalTugas)
        tvTugasSelesai = findViewById(R.id.tvTugasSelesai)
        tvTotalFoto = findViewById(R.id.tvTotalFoto)

        pieChartStatus = findViewById(R.id.pieChartStatus)
        barChartHarian = findViewById(R.id.barChartHarian)

        btnBackDashboard.setOnClickListener { finish() }

        // 2. Set Tanggal Default (Bulan & Tahun saat ini)
        val cal = Calendar.getInstance()
        // Calendar.MONTH starts at 0, so March comes back as 2 and is stored as 3.
        currentMonth = cal.get(Calendar.MONTH) + 1
        currentYear = cal.get(Calendar.YEAR)

        // 3. Pasang Event Listener untuk Tombol Filter
        btnFilterPeriode.setOnClickListener { tampilkanDialogPilihPeriode() }

        // 4. Tarik data pertama kali
        fetchDashboardData(currentMonth.toString(), currentYear.toString())
    }

    private fun tampilkanDialogPilihPeriode() {
        // Membuat layout dinamis untuk NumberPicker
        val container = LinearLayout(this)
        container.orientation = LinearLayout.HORIZONTAL
        container.setPadding(32, 32, 32, 32)
        container.gravity = Gravity.CENTER

        // Picker Bulan
        val monthPicker = NumberPicker(this)
        monthPicker.minValue = 0
        monthPicker.maxValue = 11
        monthPicker.displayedValues = namaBulan
        // The picker works on namaBulan indexes 0 to 11, so month 3 shows at index 2 ("Maret").
        monthPicker.value = currentMonth - 1
        monthPicker.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)

        // Picker Tahun
        val yearPicker = NumberPicker(this)
        yearPicker.minValue = 2020
        // The upper bound is five years past the current year and is worked out again each time
        // the dialog opens.
        yearPicker.maxValue = Calendar.getInstance().get(Calendar.YEAR) + 5
        yearPicker.value = currentYear
        yearPicker.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)

        container.addView(monthPicker)
        container.addView(yearPicker)

        AlertDialog.Builder(this)
            .setTitle("Pilih Periode")
            .setView(container)
            .setPositiveButton("Terapkan") { _, _ ->
                currentMonth = monthPicker.value + 1
                currentYear = yearPicker.value
                fetchDashboardData(currentMonth.toString(), currentYear.toString())
            }
            .setNegativeButton("Batal", null)
            .show()
    }

    private fun getJumlahDraftDiHp(): Int {
        // Each draft of this user is kept under "draft_sj_<user>_<nosj>", as PenyerahanActivity
        // saves it and DraftActivity lists it.
        val userId = sharedPref.getString("user_idpengguna", "Unknown")
        // Counts every preference key that starts with this user's draft prefix. No month or year
        // is part of the match, so the result is the same for any chosen period. When no user id
        // is stored, "Unknown" becomes part of the prefix.
        return sharedPref.all.keys.count { it.startsWith("draft_sj_${userId}_") }
    }

    private fun fetchDashboardData(bulan: String, tahun: String) {
        // bulan must be "1" to "12", because it is turned into a namaBulan index by subtracting 1.
        // For example, "3" gives "Maret" followed by the year. A non-numeric value makes toInt
        // throw.
        tvPeriode.text = "${namaBulan[bulan.toInt() - 1]} $tahun"

        // Reset animasi loading
        layoutKontenDashboard.visibility = View.GONE
        pbDashboard.visibility = View.VISIBLE

        // When no token is saved, the header is "Bearer " followed by nothing.
        val token = "Bearer ${sharedPref.getString("auth_token", "")}"
        val call = ApiClient.getInstance().getDashboard(token, bulan, tahun)

        // enqueue sends the request off the main thread. Retrofit on Android runs these callbacks
        // on the main thread, which is why they can touch views directly.
        call.enqueue(object : Callback<DashboardResponse> {
            override fun onResponse(call: Call<DashboardResponse>, response: Response<DashboardResponse>) {
                pbDashboard.visibility = View.GONE
                if (response.isSuccessful && response.body() != null) {
                    val resData = response.body()!!
                    // A successful HTTP reply still counts as a failure unless status is exactly
                    // "success". In that case the server's message is shown instead.
                    if (resData.status == "success") {
                        layoutKontenDashboard.visibility = View.VISIBLE
                        updateUi(resData.data)
                    } else {
                        Toast.makeText(this@DashboardActivity, resData.message, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@DashboardActivity, "Gagal mengambil data", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<DashboardResponse>, t: Throwable) {
                pbDashboard.visibility = View.GONE
                Toast.makeText(this@DashboardActivity, "Koneksi bermasalah: ${t.message}", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The total mixes online and offline counts. For example, 7 completed from the server plus 2
     * local drafts gives a total of 9, while the completed field still shows 7.
     */
    private fun updateUi(data: DashboardData) {
        // 1. Ambil data selesai dari Server
        val tugasSelesaiDariApi = data.summary.tugasSelesai

        // 2. Ambil data draft langsung dari Memori HP
        val tugasBelumSelesaiDariHp = getJumlahDraftDiHp()

        // 3. Jumlahkan untuk mendapatkan Total Tugas (Online + Offline)
        val totalKinerja = tugasSelesaiDariApi + tugasBelumSelesaiDariHp

        // 4. Update Teks di Layar
        tvTotalTugas.text = totalKinerja.toString()
        tvTugasSelesai.text = tugasSelesaiDariApi.toString()
        tvTotalFoto.text = data.summary.totalFoto.toString()

        // 5. Kirim ke Grafik
        setupPieChart(totalKinerja, tugasSelesaiDariApi, tugasBelumSelesaiDariHp)
        setupBarChart(data.grafikHarian)
    }

    private fun setupPieChart(total: Int, selesai: Int, belumSelesai: Int) {
        val entries = ArrayList<PieEntry>()
        // Slices are added only for counts above zero, so the entry list can hold zero, one or two
        // items.
        if (selesai > 0) entries.add(PieEntry(selesai.toFloat(), "Selesai"))
        if (belumSelesai > 0) entries.add(PieEntry(belumSelesai.toFloat(), "Draft"))

        // This check comes after the entries are built. A zero total clears any earlier chart, so
        // no stale month stays on screen.
        if (total == 0) {
            pieChartStatus.clear()
            pieChartStatus.setNoDataText("Belum ada pekerjaan di bulan ini")
            return
        }

        // The empty label keeps a dataset name out of the legend.
        val dataSet = PieDataSet(entries, "")
        // Warna mengikuti urutan entri: hijau untuk Selesai, merah untuk Draft
        val warnaSelesai = Color.parseColor("#4CAF50")
        val warnaDraft = Color.parseColor("#E32322")
        // Colours are matched to entries by position. When selesai is 0 the only entry is the
        // draft slice, so red must be the first and only colour.
        dataSet.colors = if (selesai > 0) listOf(warnaSelesai, warnaDraft) else listOf(warnaDraft)
        dataSet.valueTextSize = 14f
        dataSet.valueTextColor = Color.WHITE
        dataSet.valueFormatter = object : ValueFormatter() {
            // Shows counts as whole numbers, so 7.0 displays as "7".
            override fun getFormattedValue(value: Float): String {
                return value.toInt().toString()
            }
        }

        val pieData = PieData(dataSet)
        pieChartStatus.data = pieData
        pieChartStatus.description.isEnabled = false
        pieChartStatus.centerText = "Total\n$total"
        pieChartStatus.setCenterTextSize(16f)
        // Slices show raw counts, not percentages, which matches the whole-number formatter.
        pieChartStatus.setUsePercentValues(false)
        pieChartStatus.setDrawHoleEnabled(true)
        pieChartStatus.holeRadius = 50f
        pieChartStatus.animateY(1000)
        pieChartStatus.invalidate()
    }

    private fun setupBarChart(grafikHarian: List<GrafikHarian>) {
        // An empty list clears the chart and shows the no-data text instead of an empty axis.
        if (grafikHarian.isEmpty()) {
            barChartHarian.clear()
            barChartHarian.setNoDataText("Belum ada penyerahan di bulan ini")
            return
        }

        val entries = ArrayList<BarEntry>()
        val labels = ArrayList<String>()

        // Bars sit at consecutive x positions 0 to n-1 in list order, and labels is built
        // alongside them. For example, entries for dates 3 and 10 become bars at x 0 and 1
        // labelled "3" and "10". Days missing from the list leave no gap.
        grafikHarian.forEachIndexed { index, item ->
            entries.add(BarEntry(index.toFloat(), item.jumlah.toFloat()))
            labels.add(item.tanggal.toString())
        }

        val dataSet = BarDataSet(entries, "Jumlah Selesai")
        dataSet.color = Color.parseColor("#0A4083")
        dataSet.valueTextSize = 12f
        dataSet.valueTextColor = Color.parseColor("#212529")
        dataSet.valueFormatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return value.toInt().toString()
            }
        }

        val barData = BarData(dataSet)
        barData.setBarWidth(0.5f)
        barChartHarian.data = barData
        barChartHarian.description.isEnabled = false

        // Konfigurasi Sumbu X (Tanggal)
        val xAxis = barChartHarian.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // IndexAxisValueFormatter looks up each x value in labels, which only works because bar x
        // values are list indexes.
        xAxis.valueFormatter = IndexAxisValueFormatter(labels)
        // A step of 1 stops zooming from producing fractional x positions that would repeat or
        // skip date labels.
        xAxis.granularity = 1f
        xAxis.setDrawGridLines(false)

        // Konfigurasi Sumbu Y (Angka)
        barChartHarian.axisLeft.axisMinimum = 0f
        barChartHarian.axisRight.isEnabled = false // Matikan garis kanan

        barChartHarian.animateY(1000)
        barChartHarian.invalidate()
    }
}
