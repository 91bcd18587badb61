/*
 * Shows the signed-in user's profile card, lets the user replace the profile photo from the camera
 * or the gallery, and submits a password change. Each server call goes through ApiClient with a
 * bearer header built from the stored "auth_token", and the results arrive in Retrofit callbacks
 * that update the views. The photo path runs from tampilkanPilihanFoto to either bukaKamera with
 * the TakePicture launcher or the GetContent launcher, and both launchers end in uploadFoto.
 * currentPhotoUri is the state shared between bukaKamera and the camera result, and it is carried
 * across recreation through the saved instance state.
 */
package com.example.karoseri

import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.FileProvider

import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textfield.TextInputEditText

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileActivity : AppCompatActivity() {

    private lateinit var dialogPesan: Pesan

    private lateinit var btnBackProfile: ImageView
    private lateinit var imgProfilePicture: ShapeableImageView
    private lateinit var btnEditFoto: CardView
    private lateinit var pbUploadFoto: ProgressBar

    private lateinit var tvCardNumber: TextView
    private lateinit var tvCardName: TextView
    private lateinit var tvCardOffice: TextView
    private lateinit var tvEmailProfile: TextView
    private lateinit var tvHpProfile: TextView

    private lateinit var etPasswordLama: TextInputEditText
    private lateinit var etPasswordBaru: TextInputEditText
    private lateinit var btnSimpanPassword: MaterialButton

    private lateinit var sharedPref: SharedPreferences

    /**
     * Set by bukaKamera before the camera starts and read only when TakePicture reports success;
     * it is never cleared, so each camera run simply overwrites it.
     */
    private var currentPhotoUri: Uri? = null

    // 1. Launcher untuk Memilih dari Galeri
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        uri?.let { uploadFoto(it) }
    }

    // 2. Launcher untuk Ambil dari Kamera
    private val takePictureLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { sukses ->
        if (sukses) {
            // A false result, such as a cancelled capture, uploads nothing; on success the camera
            // has written into the temp file behind this URI.
            currentPhotoUri?.let { uploadFoto(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // The camera may outlive this instance; its photo's URI comes back with the saved state.
        currentPhotoUri = savedInstanceState?.getParcelable("currentPhotoUri")

        dialogPesan = Pesan(this)
        // Read again for every request, so a token stored after onCreate is still picked up by
        // later calls.
        sharedPref = getSharedPreferences("OkgasbroPrefs", MODE_PRIVATE)

        btnBackProfile = findViewById(R.id.btnBackProfile)
        imgProfilePicture = findViewById(R.id.imgProfilePicture)
        btnEditFoto = findViewById(R.id.btnEditFoto)
        pbUploadFoto = findViewById(R.id.pbUploadFoto)

        tvCardNumber = findViewById(R.id.tvCardNumber)
        tvCardName = findViewById(R.id.tvCardName)
        tvCardOffice = findViewById(R.id.tvCardOffice)
        tvEmailProfile = findViewById(R.id.tvEmailProfile)
        tvHpProfile = findViewById(R.id.tvHpProfile)

        etPasswordLama = findViewById(R.id.etPasswordLama)
        etPasswordBaru = findViewById(R.id.etPasswordBaru)
        btnSimpanPassword = findViewById(R.id.btnSimpanPassword)

        btnBackProfile.setOnClickListener { finish() }

        btnEditFoto.setOnClickListener {
            tampilkanPilihanFoto()
        }

        btnSimpanPassword.setOnClickListener {
            prosesGantiPassword()
        }

        // Runs only after every lateinit view above is bound, because its callback writes to those
        // views.
        loadDataProfile()
    }

    private fun loadDataProfile() {
        // With no stored token the header becomes "Bearer " with nothing after it; the request is
        // still sent and the server's answer decides the outcome.
        val token = "Bearer ${sharedPref.getString("auth_token", "")}"

        ApiClient.getInstance().getProfile(token).enqueue(object : Callback<ProfileResponse> {
            override fun onResponse(call: Call<ProfileResponse>, response: Response<ProfileResponse>) {
                // Glide refuses an activity destroyed before the answer came.
                if (isDestroyed) return
                // Needs both a 2xx status and a parsed body; anything else falls through to the
                // generic load error.
                if (response.isSuccessful && response.body() != null) {
                    val data = response.body()!!.data

                    // Format nomor kartu: sisipkan spasi setelah 4 karakter pertama
                    val idAsli = data.idpengguna
                    // Example: "12345678" becomes "1234 5678", while "1234" or shorter stays as it
                    // is, so substring(4) never runs past the end.
                    tvCardNumber.text = if (idAsli.length > 4) {
                        "${idAsli.substring(0, 4)} ${idAsli.substring(4)}"
                    } else {
                        idAsli
                    }

                    tvCardName.text = data.nama
                    tvCardOffice.text = data.namakantor
                    // A null email or phone number shows the "Belum diatur" text instead of an
                    // empty field.
                    tvEmailProfile.text = data.email ?: "Belum diatur"
                    tvHpProfile.text = data.nohp ?: "Belum diatur"

                    // With no photo name, the image from the layout stays; otherwise the name is
                    // appended to the server_gambar string, and defaultuser shows while loading
                    // and on failure.
                    if (!data.fotoprofile.isNullOrEmpty()) {
                        val urlGambar = getString(R.string.server_gambar) + data.fotoprofile
                        Glide.with(this@ProfileActivity)
                            .load(urlGambar)
                            .placeholder(R.drawable.defaultuser)
                            .error(R.drawable.defaultuser)
                            .into(imgProfilePicture)
                    }
                } else {
                    dialogPesan.tampilerror("Gagal memuat profil", "OK")
                }
            }

            // Covers requests that got no usable answer, such as network errors or a response that
            // could not be read; only the throwable's message is shown.
            override fun onFailure(call: Call<ProfileResponse>, t: Throwable) {
                dialogPesan.tampilerror("Koneksi Error: ${t.message}", "OK")
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets onCreate restore the URI if the activity is recreated while the camera app is in
        // front.
        outState.putParcelable("currentPhotoUri", currentPhotoUri)
    }

    // --- LOGIKA UPDATE FOTO ---

    // 1. Alert Dialog untuk memilih sumber foto
    private fun tampilkanPilihanFoto() {
        val options = arrayOf("Buka Kamera", "Pilih dari Galeri")
        AlertDialog.Builder(this)
            .setTitle("Ubah Foto Profil")
            .setItems(options) { _, which ->
                when (which) {
                    // which is the index into options: 0 opens the camera, and 1 opens the picker
                    // filtered to any image MIME type.
                    0 -> bukaKamera()
                    1 -> pickImageLauncher.launch("image/*")
                }
            }
            .show()
    }

    // 2. Logika Menyiapkan File Kamera lewat FileProvider
    private fun bukaKamera() {
        // Buat nama file unik berdasarkan waktu saat ini
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        // The app-specific external pictures folder; when it is null, createTempFile falls back to
        // the system temp directory.
        val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)

        // createTempFile inserts random characters between prefix and suffix, so two photos taken
        // in the same second still get distinct names.
        val photoFile = File.createTempFile("PROF_${timeStamp}_", ".jpg", storageDir)

        // Bungkus file dengan FileProvider
        val uri = FileProvider.getUriForFile(
            this,
            "com.example.karoseri.fileprovider",
            photoFile
        )

        // Must be stored before launch, because the TakePicture callback receives only a boolean
        // and not the URI.
        currentPhotoUri = uri
        takePictureLauncher.launch(uri)
    }

    // 3. Proses Upload File via Retrofit Multipart
    private fun uploadFoto(uri: Uri) {
        // The progress bar and the disabled edit button mark an upload in flight; each callback
        // branch restores both.
        pbUploadFoto.visibility = View.VISIBLE
        btnEditFoto.isEnabled = false

        // FileUtils turns the content or FileProvider URI into a File so that OkHttp can send it
        // as the request body.
        val file = FileUtils.uriToFile(uri, this)
        val requestFile = RequestBody.create("image/*".toMediaTypeOrNull(), file)
        // The server receives the image in the multipart field "foto", under the file's own name.
        val bodyFoto = MultipartBody.Part.createFormData("foto", file.name, requestFile)

        val token = "Bearer ${sharedPref.getString("auth_token", "")}"

        ApiClient.getInstance().uploadFotoProfile(token, bodyFoto).enqueue(object : Callback<UploadFotoResponse> {
            override fun onResponse(call: Call<UploadFotoResponse>, response: Response<UploadFotoResponse>) {
                // Skips every view update once the activity is gone, since Glide rejects a
                // destroyed activity.
                if (isDestroyed) return
                pbUploadFoto.visibility = View.GONE
                btnEditFoto.isEnabled = true

                // Success needs both a 2xx status and a body whose status is "success".
                if (response.isSuccessful && response.body()?.status == "success") {
                    dialogPesan.tampilsukses("Sukses Login", "Foto berhasil diunggah!", "OK")
                    // Langsung ganti tampilan di layar
                    Glide.with(this@ProfileActivity).load(uri).into(imgProfilePicture)
                } else {
                    dialogPesan.tampilerror("Gagal: ${response.body()?.message}", "OK")
                }
            }
            override fun onFailure(call: Call<UploadFotoResponse>, t: Throwable) {
                pbUploadFoto.visibility = View.GONE
                btnEditFoto.isEnabled = true
                dialogPesan.tampilerror("Error upload: ${t.message}", "OK")
            }
        })
    }

    // --- LOGIKA GANTI PASSWORD ---
    private fun prosesGantiPassword() {
        // Both values are trimmed, so leading or trailing spaces are never sent as part of either
        // password.
        val passLama = etPasswordLama.text.toString().trim()
        val passBaru = etPasswordBaru.text.toString().trim()

        if (passLama.isEmpty()) { etPasswordLama.error = "Wajib diisi"; return }
        // Only the new password's length is checked; for example, "abc12" (5 characters) is
        // rejected before any request.
        if (passBaru.length < 6) { etPasswordBaru.error = "Minimal 6 karakter"; return }

        // Disabling and relabelling the button blocks repeat taps; both callbacks restore the
        // "Perbarui Password" label.
        btnSimpanPassword.isEnabled = false
        btnSimpanPassword.text = "Memproses..."

        val request = ChangePasswordRequest(passwordlama = passLama, passwordbaru = passBaru)
        val token = "Bearer ${sharedPref.getString("auth_token", "")}"

        ApiClient.getInstance().changePassword(token, request).enqueue(object : Callback<PasswordResponse> {
            override fun onResponse(call: Call<PasswordResponse>, response: Response<PasswordResponse>) {
                btnSimpanPassword.isEnabled = true
                btnSimpanPassword.text = "Perbarui Password"

                if (response.isSuccessful && response.body()?.status == "success") {
                    dialogPesan.tampilinfo(response.body()?.message, "OK")
                    // The fields are cleared only after a confirmed change, so after a failure the
                    // user can correct the input and retry.
                    etPasswordLama.text?.clear()
                    etPasswordBaru.text?.clear()
                } else {
                    // Cek isi pesan error dari server (password lama salah)
                    try {
                        // On a failed response the raw error body is searched for "salah" to tell
                        // a wrong old password apart from other errors; any exception while
                        // reading it ends in the catch branch.
                        val errorBody = response.errorBody()?.string() ?: ""
                        if (errorBody.contains("salah")) {
                            dialogPesan.tampilerror("Password lama salah!", "OK")
                        } else {
                            dialogPesan.tampilerror("Gagal mengubah Password", "OK")
                        }
                    } catch (e: Exception) {
                        dialogPesan.tampilerror("Catch= Gagal mengubah Password!", "OK")
                    }
                }
            }

            // Reached when no response arrived, so the button is re-enabled and the connection
            // error text is shown.
            override fun onFailure(call: Call<PasswordResponse>, t: Throwable) {
                btnSimpanPassword.isEnabled = true
                btnSimpanPassword.text = "Perbarui Password"
                dialogPesan.tampilerror("Error koneksi: ${t.message}", "OK")
            }
        })
    }
}
