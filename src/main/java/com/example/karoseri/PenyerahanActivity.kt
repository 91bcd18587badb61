/*
 * Runs a screen that looks up a NOSJ, typed or scanned, shows its destinations in a RecyclerView,
 * and lets the user photograph each destination's three required shots and each of its units.
 * Server data from cariDataSj is merged with a per-user JSON draft in SharedPreferences. That
 * draft is rewritten after every photo and upload, so the work survives a restart. Photos come
 * back from CameraCaptureActivity and get a GPS and address watermark on a background thread. Each
 * one is then stored in the slot picked by activeTujuanIndex, activeUnitIndex and currentTarget.
 * Sending uploads the three destination photos first, then the units one request at a time, and
 * closing the note on the server deletes its draft.
 */
package com.example.karoseri

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

import java.io.File
import java.util.Locale
import java.util.concurrent.Executors

import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * All network callbacks, dialogs and list changes run on the main thread; only geocoding and
 * bitmap drawing run on the single executor thread.
 */
class PenyerahanActivity : AppCompatActivity() {

    // Variabel UI Utama
    private lateinit var etAwb: TextInputEditText
    /**
     * Disabled while a lookup is in flight and re-enabled by both callbacks in cariDataSj.
     */
    private lateinit var btnCariAwb: MaterialButton
    private lateinit var btnScanQr: MaterialButton
    private lateinit var rvTujuanSuratJalan: RecyclerView
    private lateinit var btnSelesaiSj: MaterialButton
    private lateinit var btnBackPenyerahan: ImageView
    /**
     * Error, info and success dialogs go through its tampil* methods, while upload results are
     * shown as Toasts instead.
     */
    private lateinit var dialogPesan: Pesan

    // Variabel UI & Data untuk Progress Bar Upload Manual
    private lateinit var progressDialog: Dialog
    private lateinit var pbUpload: ProgressBar
    private lateinit var tvProgressStatus: TextView
    private lateinit var tvProgressPercent: TextView
    /**
     * Position in the current destination's unit list during the serial unit upload. It is reset
     * to 0 after the main three-photo upload succeeds and advanced after each unit is sent or
     * skipped.
     */
    private var currentUploadUnitIndex = 0

    /**
     * Read here for auth_token, user_idpengguna and user_nama. It also holds the draft JSON under
     * draft_sj_<userId>_<nosj> and the last open note under last_active_sj_<userId>.
     */
    private lateinit var sharedPref: SharedPreferences

    // Data
    private var currentNosj: String = ""
    /**
     * Backs the adapter and the saved draft. Lookups replace it with a new list rather than
     * changing it, which is why tampilkanDataKeRecyclerView builds a fresh adapter after each
     * load.
     */
    private var listTujuan = mutableListOf<TujuanData>()
    /**
     * Created only once data has loaded, so resetTampilan checks isInitialized before notifying
     * it.
     */
    private lateinit var tujuanAdapter: TujuanAdapter

    // Variabel untuk proses kamera & watermark GPS
    private var currentPhotoUri: Uri? = null
    /**
     * Slot that the last capture belongs to: BAST, PLANG, PENERIMA, or a value starting with UNIT_
     * for a unit photo. It is set from the camera result.
     */
    private var currentTarget: String = ""
    /**
     * -1 means no destination has been chosen, and the camera launcher then ignores any result.
     */
    private var activeTujuanIndex: Int = -1
    /**
     * -1 for destination-level photos; otherwise an index into the active destination's listUnit.
     */
    private var activeUnitIndex: Int = -1
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Set only in prosesWatermarkTeks and also sent with the main upload, so both stay 0.0 until a
     * photo has been watermarked in this session.
     */
    private var currentLat: Double = 0.0
    private var currentLon: Double = 0.0

    /**
     * Geocoded address for currentLat and currentLon. It is emptied when the coordinates change,
     * so the next watermark geocodes again.
     */
    private var cachedAlamat: String = ""
    /**
     * One thread, so watermark jobs run strictly in the order they are queued.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Posts watermark results back to the main thread, where the list and views may be touched.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Launcher Scanner
    private val qrBarcodeLauncher = registerForActivityResult(ScanContract()) { result ->
        if (result.contents != null) {
            // Non-null contents is a successful scan. The text fills etAwb and goes through the
            // same switch confirmation as a typed search.
            etAwb.setText(result.contents)
            konfirmasiCariSjBaru(result.contents)
        } else {
            Toast.makeText(this, "Scan dibatalkan", Toast.LENGTH_SHORT).show()
        }
    }

    // Launcher Kamera Baru
    private val customCameraLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // CameraCaptureActivity reports the photo URI, the slot target and, for unit photos, a
            // scanned barcode as string extras.
            val uriString = result.data?.getStringExtra("EXTRA_PHOTO_URI")
            val target = result.data?.getStringExtra("EXTRA_TARGET")
            val scannedBarcode = result.data?.getStringExtra("EXTRA_BARCODE")

            // A result that arrives when no destination has been selected is dropped.
            if (uriString != null && target != null && activeTujuanIndex != -1) {
                currentPhotoUri = Uri.parse(uriString)
                currentTarget = target

                // The unit's barcode is overwritten with the scanned value, or with the
                // placeholder text when none came back. lanjutBukaKamera later filters that
                // placeholder out.
                if (target.startsWith("UNIT_") && activeUnitIndex != -1) {
                    val tujuanAktif = listTujuan[activeTujuanIndex]
                    val unitAktif = tujuanAktif.listUnit[activeUnitIndex]
                    unitAktif.barcode = scannedBarcode ?: "Barcode tidak tersedia"
                }
                // Runs after the barcode is set, because lukisCanvasAir prints the unit's barcode
                // into the image.
                prosesWatermarkTeks()
            }
        }
    }

    /**
     * Binds the views and listeners and builds the upload progress dialog once so it can be
     * reused. It resumes the last open note at the very end, because that step reads etAwb and the
     * button fields assigned above.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_penyerahan)

        dialogPesan = Pesan(this)
        sharedPref = getSharedPreferences("OkgasbroPrefs", Context.MODE_PRIVATE)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // Only requested here. prosesWatermarkTeks checks the permission again before every
        // watermark, so a denial blocks saving photos but not lookups.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 101)
        }

        etAwb = findViewById(R.id.etAwb)
        btnCariAwb = findViewById(R.id.btnCariAwb)
        btnScanQr = findViewById(R.id.btnScanQr)
        rvTujuanSuratJalan = findViewById(R.id.rvTujuanSuratJalan)
        btnSelesaiSj = findViewById(R.id.btnSelesaiSj)
        btnBackPenyerahan = findViewById(R.id.btnBackPenyerahan)

        rvTujuanSuratJalan.layoutManager = LinearLayoutManager(this)

        // Not cancelable, so the dialog stays up until an upload or close callback dismisses it.
        progressDialog = Dialog(this)
        progressDialog.setContentView(R.layout.dialog_progress_upload)
        progressDialog.setCancelable(false)
        progressDialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        pbUpload = progressDialog.findViewById(R.id.pbUpload)
        tvProgressStatus = progressDialog.findViewById(R.id.tvProgressStatus)
        tvProgressPercent = progressDialog.findViewById(R.id.tvProgressPercent)

        btnBackPenyerahan.setOnClickListener { finish() }

        // Blank input shows a field error and sends no request.
        btnCariAwb.setOnClickListener {
            val sjInput = etAwb.text.toString().trim()
            if (sjInput.isEmpty()) {
                etAwb.error = "NOSJ tidak boleh kosong"
                etAwb.requestFocus()
                return@setOnClickListener
            }
            konfirmasiCariSjBaru(sjInput)
        }

        btnScanQr.setOnClickListener {
            val options = ScanOptions()
            // The scanner accepts only these three formats.
            options.setDesiredBarcodeFormats("QR_CODE", "CODE_128", "EAN_13")
            options.setPrompt("Scan Barcode Surat Jalan")
            options.setCameraId(0)
            options.setBeepEnabled(true)
            options.setOrientationLocked(true)
            // The scan is shown in CustomScannerActivity, with orientation locked and the camera
            // id set to 0.
            options.setCaptureActivity(CustomScannerActivity::class.java)
            qrBarcodeLauncher.launch(options)
        }

        btnSelesaiSj.setOnClickListener {
            konfirmasiTutupSj()
        }

        cekDraftTerakhir()
    }

    /**
     * A different note replacing one already loaded needs confirmation. The same number, or no
     * loaded note, goes straight to cariDataSj. Cancel puts the current number back into etAwb,
     * undoing the scanned or typed text.
     */
    private fun konfirmasiCariSjBaru(sjBaru: String) {
        if (currentNosj.isNotEmpty() && currentNosj != sjBaru) {
            AlertDialog.Builder(this)
                .setTitle("Pindah Surat Jalan")
                .setMessage("Anda sedang mengerjakan NOSJ $currentNosj. Pindah ke $sjBaru?")
                .setPositiveButton("Ya, Pindah") { _, _ -> cariDataSj(sjBaru) }
                .setNegativeButton("Batal") { dialog, _ ->
                    dialog.dismiss()
                    etAwb.setText(currentNosj)
                }
                .setCancelable(false)
                .show()
        } else {
            cariDataSj(sjBaru)
        }
    }

    /**
     * Looks up the note on the server. The search button stays disabled until onResponse or
     * onFailure re-enables it.
     */
    private fun cariDataSj(nosj: String) {
        btnCariAwb.isEnabled = false
        btnCariAwb.text = "Mencari..."

        // With no stored token, the button is restored at once and no request is made.
        val token = sharedPref.getString("auth_token", "") ?: ""
        if (token.isEmpty()) {
            dialogPesan.tampilerror("Sesi login tidak valid. Silahkan Login Ulang", "Ok")
            btnCariAwb.isEnabled = true
            btnCariAwb.text = "Cari"
            return
        }

        val bearerToken = "Bearer $token"
        val body = SjRequest(nosj)

        ApiClient.getInstance().checkSj(bearerToken, body).enqueue(object : Callback<SjResponse> {
            override fun onResponse(call: Call<SjResponse>, response: Response<SjResponse>) {
                btnCariAwb.isEnabled = true
                btnCariAwb.text = "Cari"
                if (response.isSuccessful && response.body() != null) {
                    val sjResponse = response.body()!!
                    if (sjResponse.status && sjResponse.data != null) {
                        // The server's nosj is preferred, so the draft key uses the server's
                        // spelling. The typed value is used only when the server sends null.
                        currentNosj = sjResponse.nosj ?: nosj

                        // Merging a saved draft keeps photos taken before a restart attached to
                        // the fresh server data.
                        val draftLokal = loadDraftSjLokal(currentNosj)
                        if (draftLokal != null) {
                            gabungkanDataServerDanDraft(sjResponse.data, draftLokal)
                        } else {
                            listTujuan = sjResponse.data.toMutableList()
                        }

                        tampilkanDataKeRecyclerView()
                        // Saving right away also records this note as last_active, so
                        // cekDraftTerakhir reopens it on the next start.
                        saveDraftSjLokal()
                    } else {
                        // A reply with status false or no data clears the screen and shows the
                        // server's message.
                        resetTampilan()
                        dialogPesan.tampilinfo(sjResponse.message, "OK")
                    }
                } else {
                    resetTampilan()
                    // Error replies are parsed as SjResponse to show the server's message. A
                    // missing or non-JSON body makes parsing fail, and the catch then shows the
                    // HTTP code instead.
                    try {
                        val errorBody = response.errorBody()?.string()
                        val errorResponse = Gson().fromJson(errorBody, SjResponse::class.java)
                        dialogPesan.tampilinfo(errorResponse.message ?: "Data tidak valid / tidak ditemukan.", "OK")
                    } catch (e: Exception) {
                        dialogPesan.tampilerror("Gagal terhubung ke server. (HTTP ${response.code()})", "OK")
                    }
                }
            }
            override fun onFailure(call: Call<SjResponse>, t: Throwable) {
                btnCariAwb.isEnabled = true
                btnCariAwb.text = "Cari"
                resetTampilan()
                dialogPesan.tampilerror("Kesalahan Jaringan: ${t.message}", "Coba Lagi")
            }
        })
    }

    /**
     * Server data decides which destinations and units exist, and its status fields are kept as
     * sent. The draft only brings back local photo URIs, taken flags and the expand state.
     */
    private fun gabungkanDataServerDanDraft(dataServer: List<TujuanData>, dataDraft: List<TujuanData>) {
        listTujuan = dataServer.toMutableList()
        for (i in listTujuan.indices) {
            val tujuanServer = listTujuan[i]
            // Destinations match by tujuanNama and units by idorder. Unmatched server entries keep
            // their server values, and entries found only in the draft are dropped.
            val tujuanDraft = dataDraft.find { it.tujuanNama == tujuanServer.tujuanNama }
            if (tujuanDraft != null) {
                tujuanServer.uriPlang = tujuanDraft.uriPlang
                tujuanServer.uriBast = tujuanDraft.uriBast
                tujuanServer.uriPenerima = tujuanDraft.uriPenerima
                tujuanServer.isExpanded = tujuanDraft.isExpanded

                for (j in tujuanServer.listUnit.indices) {
                    val unitServer = tujuanServer.listUnit[j]
                    val unitDraft = tujuanDraft.listUnit.find { it.idorder == unitServer.idorder }
                    if (unitDraft != null) {
                        unitServer.imageUri = unitDraft.imageUri
                        unitServer.isTaken = unitDraft.isTaken
                        // The server barcode wins unless it is null, empty or "0". For example, a
                        // server "0" and a draft "ABC123" give "ABC123".
                        if (unitServer.barcode.isNullOrEmpty() || unitServer.barcode == "0") {
                            unitServer.barcode = unitDraft.barcode
                        }
                    }
                }
            }
        }
    }

    /**
     * The adapter gets two callbacks. A photo request (destination, target, unit index) goes to
     * bukaKamera, which treats index -1 as a destination-level photo. A send request goes to
     * mulaiProsesUploadTujuan.
     */
    private fun tampilkanDataKeRecyclerView() {
        tujuanAdapter = TujuanAdapter(
            listTujuan,
            { tujuan, target, indexUnit ->
                bukaKamera(tujuan, target, indexUnit)
            },
            { tujuan, indexTujuan ->
                mulaiProsesUploadTujuan(tujuan, indexTujuan)
            }
        )
        rvTujuanSuratJalan.adapter = tujuanAdapter
        cekSemuaSelesaiAtauBelum()
    }

    private fun cekSemuaSelesaiAtauBelum() {
        // An empty list keeps the button disabled, since all() below would return true for an
        // empty list.
        if (listTujuan.isEmpty()) {
            btnSelesaiSj.isEnabled = false
            return
        }

        // The button is enabled only when every destination has statusSemuaSelesai; its colour and
        // label show which state applies.
        val semuaSelesai = listTujuan.all { it.statusSemuaSelesai }
        if (semuaSelesai) {
            btnSelesaiSj.isEnabled = true
            btnSelesaiSj.text = "Selesaikan Surat Jalan Ini"
            btnSelesaiSj.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(this, android.R.color.holo_green_dark))
        } else {
            btnSelesaiSj.isEnabled = false
            btnSelesaiSj.text = "Selesaikan Surat Jalan (Belum Lengkap)"
            btnSelesaiSj.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#B0BEC5"))
        }
    }

    /**
     * Clears the list in place and notifies the adapter. The saved draft is left alone, so a
     * failed lookup does not erase local photos.
     */
    private fun resetTampilan() {
        currentNosj = ""
        listTujuan.clear()
        if (::tujuanAdapter.isInitialized) tujuanAdapter.notifyDataSetChanged()
        btnSelesaiSj.isEnabled = false
    }

    /**
     * Writes the whole listTujuan as JSON and marks this note as the user's last active one.
     * Nothing is written when no note is loaded. With no stored user id, "Unknown" is used in both
     * keys.
     */
    private fun saveDraftSjLokal() {
        if (currentNosj.isEmpty()) return
        val userId = sharedPref.getString("user_idpengguna", "Unknown")
        val json = Gson().toJson(listTujuan)
        sharedPref.edit()
            .putString("draft_sj_${userId}_$currentNosj", json)
            .putString("last_active_sj_$userId", currentNosj)
            .apply()
    }

    /**
     * Returns null when no draft exists or the JSON cannot be parsed; cariDataSj treats both cases
     * as having no draft.
     */
    private fun loadDraftSjLokal(nosj: String): List<TujuanData>? {
        val userId = sharedPref.getString("user_idpengguna", "Unknown")
        val json = sharedPref.getString("draft_sj_${userId}_$nosj", "")
        if (json.isNullOrEmpty()) return null
        return try {
            val type = object : TypeToken<List<TujuanData>>() {}.type
            Gson().fromJson<List<TujuanData>>(json, type)
        } catch (e: Exception) { null }
    }

    private fun hapusDraftSjLokal(nosj: String) {
        val userId = sharedPref.getString("user_idpengguna", "Unknown")
        sharedPref.edit().remove("draft_sj_${userId}_$nosj").apply()
        // The last-active pointer is cleared only if it still points at this note.
        if (sharedPref.getString("last_active_sj_$userId", "") == nosj) {
            sharedPref.edit().remove("last_active_sj_$userId").apply()
        }
    }

    /**
     * On start, reopens this user's last note by filling etAwb and running a lookup, which then
     * merges its draft.
     */
    private fun cekDraftTerakhir() {
        val userId = sharedPref.getString("user_idpengguna", "Unknown")
        val lastSj = sharedPref.getString("last_active_sj_$userId", "") ?: ""
        if (lastSj.isNotEmpty()) {
            etAwb.setText(lastSj)
            dialogPesan.tampilinfo("Melanjutkan Draft NOSJ: $lastSj", "Lanjut")
            cariDataSj(lastSj)
        }
    }

    // =========================================================================
    // PROSES KAMERA & WATERMARK GPS
    // =========================================================================

    private fun bukaKamera(tujuan: TujuanData, target: String, indexUnit: Int) {
        // A destination photo (indexUnit -1) counts as done when the destination is finished. A
        // unit photo counts as done when its statusproses is 3, the value set after a successful
        // upload. Retaking a done photo needs confirmation, because the new photo resets that
        // status and must be sent again.
        val isSelesai = if (indexUnit == -1) tujuan.statusSemuaSelesai else tujuan.listUnit[indexUnit].statusproses == 3

        if (isSelesai) {
            AlertDialog.Builder(this)
                .setTitle("Edit Foto Penyerahan")
                .setMessage("Penyerahan untuk foto ini sudah selesai dikirim.\n\nApakah Anda yakin ingin mengambil ulang foto? (Anda harus menekan tombol Kirim lagi setelahnya)")
                .setPositiveButton("Ya, Edit Foto") { _, _ -> lanjutBukaKamera(tujuan, target, indexUnit) }
                .setNegativeButton("Batal", null)
                .show()
        } else {
            lanjutBukaKamera(tujuan, target, indexUnit)
        }
    }

    private fun lanjutBukaKamera(tujuan: TujuanData, target: String, indexUnit: Int) {
        // The slot indices are recorded before launch, because the camera result carries only the
        // target. If tujuan is not found in listTujuan, indexOf gives -1 and the result is
        // dropped.
        activeTujuanIndex = listTujuan.indexOf(tujuan)
        activeUnitIndex = indexUnit

        val kameraIntent = Intent(this, CameraCaptureActivity::class.java)
        kameraIntent.putExtra("EXTRA_TARGET", target)

        var barcodeToPass = ""
        val usedBarcodes = ArrayList<String>()

        // For unit photos, the camera gets this unit's current barcode, with the placeholder
        // turned into empty. It also gets the barcodes of the other units in this destination,
        // leaving out empty ones and the placeholder. For example, units "A", "B" and the
        // placeholder, while editing unit 0, give "A" and a used list of [B].
        if (target.startsWith("UNIT_") && activeUnitIndex != -1) {
            barcodeToPass = tujuan.listUnit[activeUnitIndex].barcode ?: ""
            if (barcodeToPass == "Barcode tidak tersedia") barcodeToPass = ""
            for (i in tujuan.listUnit.indices) {
                if (i != activeUnitIndex) {
                    val bc = tujuan.listUnit[i].barcode
                    if (!bc.isNullOrEmpty() && bc != "Barcode tidak tersedia") {
                        usedBarcodes.add(bc)
                    }
                }
            }
        }
        // Both extras are always sent; they are empty for destination photos.
        kameraIntent.putExtra("EXTRA_EXISTING_BARCODE", barcodeToPass)
        kameraIntent.putStringArrayListExtra("EXTRA_USED_BARCODES", usedBarcodes)

        customCameraLauncher.launch(kameraIntent)
    }

    /**
     * Creates the JPEG in the app's external Pictures directory. createTempFile adds a unique part
     * after the timestamp prefix, so two saves in the same second get different names.
     */
    private fun createImageFile(): File {
        val timeStamp = java.text.SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(java.util.Date())
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir)
    }

    /**
     * Without a location fix, the photo is never placed in its slot, and the user has to shoot it
     * again.
     */
    private fun prosesWatermarkTeks() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            dialogPesan.tampilerror("Izin lokasi belum diberikan!", "OK")
            return
        }

        Toast.makeText(this, "Menyimpan foto...", Toast.LENGTH_SHORT).show()

        fusedLocationClient.lastLocation.addOnSuccessListener { location: Location? ->
            if (location != null) {
                // The coordinates are compared exactly, so any change at all clears the cached
                // address and forces a new geocode.
                if (location.latitude != currentLat || location.longitude != currentLon) cachedAlamat = ""
                currentLat = location.latitude
                currentLon = location.longitude

                // Geocoding and bitmap work run on the single background thread, one watermark at
                // a time. The result is posted back to the main thread.
                executor.execute {
                    // The address is geocoded again whenever the coordinates change, and reused
                    // for later photos taken at the same position.
                    if (cachedAlamat.isEmpty()) {
                        try {
                            // Uses the first address line of the first result. No result and an
                            // exception each leave fixed text, which then appears in the
                            // watermark.
                            val geocoder = Geocoder(this, Locale.getDefault())
                            val addresses = geocoder.getFromLocation(currentLat, currentLon, 1)
                            cachedAlamat = if (addresses != null && addresses.isNotEmpty()) {
                                addresses[0].getAddressLine(0)
                            } else "Alamat tidak ditemukan"
                        } catch (e: Exception) { cachedAlamat = "Gagal memuat alamat GPS" }
                    }

                    // Values are copied into locals so one drawing uses a single consistent set,
                    // even if a later location callback changes the fields.
                    val lat = currentLat
                    val lon = currentLon
                    val alamat = cachedAlamat

                    val isSuccessDrawing = lukisCanvasAir(lat, lon, alamat)

                    // The list, adapter and dialogs are touched only after this post to the main
                    // thread.
                    handler.post {
                        if (isSuccessDrawing) updateUiSetelahFotoSukses()
                        else dialogPesan.tampilerror("Gagal melukis watermark.", "Coba Lagi")
                    }
                }
            } else {
                dialogPesan.tampilerror("Lokasi GPS belum didapatkan.", "Coba Lagi")
            }
        }
    }

    /**
     * Decodes the photo at reduced size, rotates it upright from its EXIF orientation, and draws a
     * shaded text box along the bottom. It writes the result as a new JPEG at quality 90 through
     * the FileProvider. Any exception returns false, and the slot is then left unchanged.
     */
    private fun lukisCanvasAir(lat: Double, lon: Double, alamat: String): Boolean {
        try {
            val uri = currentPhotoUri ?: return false
            val inputStream = contentResolver.openInputStream(uri)
            // inSampleSize 2 halves each side, for example 4000x3000 becomes 2000x1500, which cuts
            // memory use to a quarter.
            val options = BitmapFactory.Options().apply { inSampleSize = 2 }
            var originalBitmap: Bitmap? = BitmapFactory.decodeStream(inputStream, null, options)
            inputStream?.close()

            if (originalBitmap == null) return false

            // EXIF is read through a second open of the same URI, because the decode stream has
            // already been read and closed.
            val descriptor = contentResolver.openFileDescriptor(uri, "r")
            val exif = android.media.ExifInterface(descriptor?.fileDescriptor!!)
            val orientation = exif.getAttributeInt(
                android.media.ExifInterface.TAG_ORIENTATION,
                android.media.ExifInterface.ORIENTATION_NORMAL
            )
            descriptor.close()

            val matrix = Matrix()
            // Any other orientation value, including the mirrored ones, leaves the matrix
            // unrotated.
            when (orientation) {
                android.media.ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                android.media.ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                android.media.ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
            }
            originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.width, originalBitmap.height, matrix, true)

            // Canvas needs a mutable bitmap, so the rotated image is copied as ARGB_8888 before
            // drawing.
            val mutableBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true)
            val canvas = Canvas(mutableBitmap)

            val idPengguna = sharedPref.getString("user_idpengguna", "Unknown")
            val namaPengguna = sharedPref.getString("user_nama", "Unknown")
            val waktu = java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(java.util.Date())
            val tujuanAktif = listTujuan[activeTujuanIndex]

            var barcodeTextDisplay = ""
            if (currentTarget.startsWith("UNIT_") && activeUnitIndex != -1) {
                barcodeTextDisplay = "Barcode: ${tujuanAktif.listUnit[activeUnitIndex].barcode}"
            }

            val paintBg = Paint().apply {
                color = Color.parseColor("#99000000")
                style = Paint.Style.FILL
            }

            val paintText = Paint().apply {
                color = Color.WHITE
                // Text size scales with width. A 2000 px wide image gets 50 px text, and startX
                // gives a 40 px margin.
                textSize = mutableBitmap.width * 0.025f
                setShadowLayer(2f, 1f, 1f, Color.BLACK)
            }

            val startX = mutableBitmap.width * 0.02f
            // The box top sits 8.5 text heights plus the margin above the bottom edge. With 50 px
            // text and a 1500 px height, currentY starts at 1500 - 40 - 425 = 1035, and the
            // rectangle starts a margin higher, at 995.
            var currentY = mutableBitmap.height - startX - (paintText.textSize * 8.5f)
            canvas.drawRect(0f, currentY - startX, mutableBitmap.width.toFloat(), mutableBitmap.height.toFloat(), paintBg)

            // Each line moves down one text height plus 10 px, for four lines, or five when a
            // barcode is shown.
            currentY += paintText.textSize
            canvas.drawText("NOSJ: $currentNosj | Tujuan: ${tujuanAktif.tujuanNama}", startX, currentY, paintText)
            currentY += paintText.textSize + 10f
            canvas.drawText("Petugas: $idPengguna - $namaPengguna", startX, currentY, paintText)
            currentY += paintText.textSize + 10f
            canvas.drawText("Waktu: $waktu | Koordinat: $lat, $lon", startX, currentY, paintText)
            currentY += paintText.textSize + 10f
            canvas.drawText("Lokasi: $alamat", startX, currentY, paintText)

            if (barcodeTextDisplay.isNotEmpty()) {
                currentY += paintText.textSize + 10f
                canvas.drawText(barcodeTextDisplay, startX, currentY, paintText)
            }

            val newFile = createImageFile()
            // The authority must match a FileProvider registered for the app. Otherwise
            // getUriForFile throws, and the method returns false.
            val newUri = FileProvider.getUriForFile(this, "com.example.karoseri.fileprovider", newFile)
            val outputStream = contentResolver.openOutputStream(newUri)
            mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream!!)
            outputStream.close()

            // Replaces the camera's URI, so the slot stores the watermarked copy.
            currentPhotoUri = newUri
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Marks the destination unfinished, so any new photo requires a fresh send.
     */
    private fun updateUiSetelahFotoSukses() {
        val tujuan = listTujuan[activeTujuanIndex]
        tujuan.statusSemuaSelesai = false

        // Destination photos go into the matching uri field. A unit photo is flagged taken with
        // statusproses 2, which uploadFotoUnitSerial sends because it skips only units at 3.
        when (currentTarget) {
            "BAST" -> tujuan.uriBast = currentPhotoUri.toString()
            "PLANG" -> tujuan.uriPlang = currentPhotoUri.toString()
            "PENERIMA" -> tujuan.uriPenerima = currentPhotoUri.toString()
            else -> {
                if (currentTarget.startsWith("UNIT_") && activeUnitIndex != -1) {
                    val unit = tujuan.listUnit[activeUnitIndex]
                    unit.imageUri = currentPhotoUri.toString()
                    unit.isTaken = true
                    unit.statusproses = 2
                }
            }
        }

        saveDraftSjLokal()
        // Only the active destination's row is redrawn.
        tujuanAdapter.notifyItemChanged(activeTujuanIndex)
        cekSemuaSelesaiAtauBelum()
    }

    // =========================================================================
    // LOGIKA PENGIRIMAN / UPLOAD API DENGAN DIALOG PROGRESS
    // =========================================================================

    private fun mulaiProsesUploadTujuan(tujuan: TujuanData, indexTujuan: Int) {
        val token = sharedPref.getString("auth_token", "") ?: return
        val bearerToken = "Bearer $token"

        progressDialog.show()
        // The bar starts at 10 for the main request, and the units fill 20 to 100 afterwards.
        tvProgressStatus.text = "Mengirim 3 Foto Wajib (${tujuan.tujuanNama})..."
        pbUpload.progress = 10
        tvProgressPercent.text = "10%"

        // lat and lon come from the most recent watermark, not from a fresh location fix.
        val nosjBody = currentNosj.toRequestBody(MultipartBody.FORM)
        val nmtujuanBody = tujuan.tujuanNama.toRequestBody(MultipartBody.FORM)
        val latBody = currentLat.toString().toRequestBody(MultipartBody.FORM)
        val lonBody = currentLon.toString().toRequestBody(MultipartBody.FORM)

        // Olah Foto Plang
        val filePlang = FileUtils.uriToFile(Uri.parse(tujuan.uriPlang!!), this)
        // uriToFile yields a File whose name and bytes go into each multipart part. The fields
        // fotoplang, fotobast and fotopenerima are sent together in a single request.
        val partPlang = MultipartBody.Part.createFormData("fotoplang", filePlang.name, filePlang.asRequestBody(MultipartBody.FORM))

        // Olah Foto BAST
        val fileBast = FileUtils.uriToFile(Uri.parse(tujuan.uriBast!!), this)
        val partBast = MultipartBody.Part.createFormData("fotobast", fileBast.name, fileBast.asRequestBody(MultipartBody.FORM))

        // Olah Foto Penerima
        val filePenerima = FileUtils.uriToFile(Uri.parse(tujuan.uriPenerima!!), this)
        val partPenerima = MultipartBody.Part.createFormData("fotopenerima", filePenerima.name, filePenerima.asRequestBody(MultipartBody.FORM))

        // Units are sent only after this request succeeds. A failure dismisses the dialog and
        // leaves every unit's status as it was.
        ApiClient.getInstance().simpanSerahUtama(
            bearerToken, nosjBody, nmtujuanBody, latBody, lonBody, partPlang, partBast, partPenerima
        ).enqueue(object : Callback<CommonResponse> {

            override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                if (response.isSuccessful && response.body()?.status == true) {
                    // SUKSES: Lanjut ke upload unit
                    currentUploadUnitIndex = 0
                    uploadFotoUnitSerial(bearerToken, tujuan, indexTujuan)
                } else {
                    // GAGAL: server menolak kiriman utama
                    progressDialog.dismiss()

                    // The error body is parsed for the server's message; if parsing fails, the
                    // HTTP status message is shown instead.
                    try {
                        val errorBody = response.errorBody()?.string()
                        val errorResponse = Gson().fromJson(errorBody, CommonResponse::class.java)
                        Toast.makeText(this@PenyerahanActivity, errorResponse.message, Toast.LENGTH_LONG).show()
                    } catch (e: Exception) {
                        Toast.makeText(this@PenyerahanActivity, "Gagal Utama: ${response.message()}", Toast.LENGTH_LONG).show()
                    }
                }
            }

            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                // FATAL ERROR: koneksi gagal
                progressDialog.dismiss()

                Toast.makeText(this@PenyerahanActivity, "Error Koneksi: ${t.message}", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Sends units one at a time by calling itself again from each success callback, so at most one
     * unit request is in flight. Once the index passes the last unit, the destination is marked
     * finished, every unit is set to 3, the row is collapsed and the draft is saved. A rejected or
     * failed unit stops the chain, while the units already sent stay at 3 in memory.
     */
    private fun uploadFotoUnitSerial(token: String, tujuan: TujuanData, indexTujuan: Int) {
        val totalUnit = tujuan.listUnit.size

        if (currentUploadUnitIndex >= totalUnit) {
            // SUKSES TOTAL TUJUAN INI
            progressDialog.dismiss()
            tujuan.statusSemuaSelesai = true
            tujuan.listUnit.forEach { it.statusproses = 3 }
            tujuan.isExpanded = false

            saveDraftSjLokal()
            tujuanAdapter.notifyItemChanged(indexTujuan)
            cekSemuaSelesaiAtauBelum()
            Toast.makeText(this, "Berhasil mengirimkan data dari ${tujuan.tujuanNama}", Toast.LENGTH_LONG).show()
            return
        }

        // Update UI Progress secara interaktif di dalam Dialog Tengah
        val persenProgress = currentUploadUnitIndex * (80 / if (totalUnit > 0) totalUnit else 1) + 20
        pbUpload.progress = persenProgress
        tvProgressPercent.text = "$persenProgress%"
        tvProgressStatus.text = "Mengirim unit ${currentUploadUnitIndex + 1} dari $totalUnit..."

        val unit = tujuan.listUnit[currentUploadUnitIndex]

        // Units already at 3 are skipped without a request, so a repeated send carries on after
        // the units already accepted.
        if (unit.statusproses == 3) {
            currentUploadUnitIndex++
            uploadFotoUnitSerial(token, tujuan, indexTujuan)
            return
        }

        val file = FileUtils.uriToFile(Uri.parse(unit.imageUri!!), this)

        val idorderBody = unit.idorder.toString().toRequestBody(MultipartBody.FORM)
        // indexunit is sent 1-based, so the first unit is "1".
        val indexunitBody = (currentUploadUnitIndex + 1).toString().toRequestBody(MultipartBody.FORM)
        // A null barcode is sent as an empty field.
        val barcodeBody = (unit.barcode ?: "").toRequestBody(MultipartBody.FORM)
        val partUnit = MultipartBody.Part.createFormData("fotounit", file.name, file.asRequestBody(MultipartBody.FORM))

        ApiClient.getInstance().uploadFotoUnit(token, idorderBody, indexunitBody, barcodeBody, partUnit)
            .enqueue(object : Callback<CommonResponse> {

                override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                    if (response.isSuccessful && response.body()?.status == true) {
                        // Lanjut ke antrean selanjutnya
                        unit.statusproses = 3
                        currentUploadUnitIndex++
                        uploadFotoUnitSerial(token, tujuan, indexTujuan)
                    } else {
                        // GAGAL: unit ditolak server
                        progressDialog.dismiss()
                        Toast.makeText(this@PenyerahanActivity, "Gagal Unit: ${response.message()}", Toast.LENGTH_LONG).show()
                    }
                }

                override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                    // FATAL ERROR: koneksi terputus
                    progressDialog.dismiss()
                    Toast.makeText(this@PenyerahanActivity, "Fatal Error: ${t.message}", Toast.LENGTH_LONG).show()
                }
            })
    }

    /**
     * Closing is confirmed first, because the message warns that a closed note can no longer be
     * changed.
     */
    private fun konfirmasiTutupSj() {
        AlertDialog.Builder(this)
            .setTitle("Tutup Surat Jalan")
            .setMessage("Apakah Anda yakin ingin menyelesaikan pekerjaan Surat Jalan $currentNosj?\n\nSurat jalan yang sudah diselesaikan tidak dapat diubah lagi.")
            .setPositiveButton("Ya, Selesaikan") { _, _ -> prosesTutupSj() }
            .setNegativeButton("Batal") { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * On failure the draft stays, so the work can go on and the close can be tried again.
     */
    private fun prosesTutupSj() {
        val token = sharedPref.getString("auth_token", "") ?: return
        val bearerToken = "Bearer $token"

        progressDialog.show()
        tvProgressStatus.text = "Menutup Surat Jalan..."
        pbUpload.progress = 100
        tvProgressPercent.text = "Mohon Tunggu"

        val body = TutupSjRequest(currentNosj)

        ApiClient.getInstance().tutupSuratJalan(bearerToken, body).enqueue(object : Callback<CommonResponse> {
            override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                progressDialog.dismiss()
                if (response.isSuccessful && response.body()?.status == true) {
                    // The draft and the last-active pointer are deleted at once. The screen is
                    // cleared only when the user confirms the success dialog.
                    hapusDraftSjLokal(currentNosj)
                    dialogPesan.tampilsukses("Selesai!", "Surat Jalan berhasil ditutup.", "OK") {
                        resetTampilan()
                        etAwb.setText("")
                    }
                } else {
                    dialogPesan.tampilerror("Gagal menutup SJ: ${response.message()}", "OK")
                }
            }
            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                progressDialog.dismiss()
                dialogPesan.tampilerror("Kesalahan jaringan: ${t.message}", "OK")
            }
        })
    }
}
