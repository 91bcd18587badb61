/*
 * Handles sign-in: it checks that an ID and password were entered, sends them through ApiClient's
 * loginUser call in the background, and on a success status saves the token and user profile to
 * the "OkgasbroPrefs" preferences before opening MainActivity. The same preferences file holds the
 * remember-me fields, which loadSavedCredentials reads at start and manageRememberMe rewrites
 * before each attempt. The login button is turned off while a request is pending and turned back
 * on in both callbacks. Every outcome is shown through a Pesan dialog.
 */
package com.example.karoseri

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivity : AppCompatActivity() {

    private lateinit var etIdPengguna: TextInputEditText
    private lateinit var etPassword: TextInputEditText
    private lateinit var cbRememberMe: CheckBox
    private lateinit var btnLogin: Button
    
    // Dialog Custom untuk notifikasi
    private lateinit var dialogPesan: Pesan
    private lateinit var sharedPref: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        etIdPengguna = findViewById(R.id.etIdPengguna)
        etPassword = findViewById(R.id.etPassword)
        cbRememberMe = findViewById(R.id.cbRememberMe)
        btnLogin = findViewById(R.id.btnLogin)
        
        // One private preferences file holds both the session data and the remember-me fields, and
        // it must be set before loadSavedCredentials runs below.
        sharedPref = getSharedPreferences("OkgasbroPrefs", Context.MODE_PRIVATE)
        dialogPesan = Pesan(this) // Inisialisasi Dialog

        // Runs after the views are found, because it writes saved values into them.
        loadSavedCredentials()

        btnLogin.setOnClickListener {
            // Trimming means input made only of spaces counts as empty, and the trimmed password
            // is the one that is saved and sent.
            val idpengguna = etIdPengguna.text.toString().trim()
            val password = etPassword.text.toString().trim()

            if (idpengguna.isNotEmpty() && password.isNotEmpty()) {
                // Turning the button off blocks a second tap from sending a duplicate request, and
                // both onResponse and onFailure turn it back on.
                btnLogin.isEnabled = false
                btnLogin.text = "MEMPROSES..."
                
                // Remember-me choices are saved before the request is sent, so they are kept even
                // when the login then fails.
                manageRememberMe(idpengguna, password)
                performLogin(idpengguna, password)
            } else {
                // Notifikasi Peringatan Dialog
                dialogPesan.tampilinfo(getString(R.string.alert_login_empty), "Mengerti")
            }
        }
    }

    private fun performLogin(idpengguna: String, pass: String) {
        val request = LoginRequest(idpengguna, pass)
        val apiService = ApiClient.getInstance()

        // The call runs in the background, and Retrofit on Android delivers these callbacks on the
        // main thread, so the views can be changed here.
        apiService.loginUser(request).enqueue(object : Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
                btnLogin.isEnabled = true
                btnLogin.text = getString(R.string.btn_login)

                // A 2xx reply whose status is false is handled as a rejected login further down,
                // while a non-2xx reply or an empty body gets the HTTP error dialog.
                if (response.isSuccessful && response.body() != null) {
                    val loginResponse = response.body()!!
                    
                    if (loginResponse.status) {
                        val token = loginResponse.token
                        val namaUser = loginResponse.data?.nama
                        val emailUser = loginResponse.data?.email
                        val nohpUser = loginResponse.data?.nohp
                        // Only infoKantor falls back to "-", and the other profile values stay
                        // null when data is missing.
                        val infoKantor = loginResponse.data?.infoKantor ?: "-"

                        val editor = sharedPref.edit()
                        editor.putString("auth_token", token)
                        editor.putString("user_idpengguna", idpengguna)
                        editor.putString("user_nama", namaUser)
                        editor.putString("user_email", emailUser)
                        editor.putString("user_nohp", nohpUser)
                        editor.putString("user_infokantor", infoKantor)
                        // The values are written to disk in the background, but other readers of
                        // these preferences see them at once.
                        editor.apply()

                        // Notifikasi Sukses Dialog
                        dialogPesan.tampilsukses("Sukses Login", "Selamat Datang $namaUser", "OK") {
                            // The switch to MainActivity happens only in the dialog's callback,
                            // and finish takes the login screen off the back stack.
                            val intent = Intent(this@LoginActivity, MainActivity::class.java)
                            startActivity(intent)
                            finish()
                        }
                    } else {
                        dialogPesan.tampilerror("Login Gagal:\n${loginResponse.message}", "Coba Lagi")
                    }
                } else {
                    val errorCode = response.code()
                    // When the server sends no error body, the fixed fallback text is shown
                    // instead.
                    val errorBody = response.errorBody()?.string() ?: "Tidak ada pesan error dari server"
                    dialogPesan.tampilerror("Gagal Login (Code: $errorCode):\n$errorBody", "Tutup")
                }
            }

            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                btnLogin.isEnabled = true
                btnLogin.text = getString(R.string.btn_login)
                dialogPesan.tampilerror("Koneksi bermasalah:\n${t.message}", "Tutup")
            }
        })
    }

    private fun loadSavedCredentials() {
        // Fields are filled in only when the flag is set, and missing entries become empty
        // strings.
        val isRemembered = sharedPref.getBoolean("is_remembered", false)
        if (isRemembered) {
            etIdPengguna.setText(sharedPref.getString("saved_id", ""))
            etPassword.setText(sharedPref.getString("saved_pass", ""))
            cbRememberMe.isChecked = true
        }
    }

    private fun manageRememberMe(idpengguna: String, pass: String) {
        val editor = sharedPref.edit()
        if (cbRememberMe.isChecked) {
            editor.putBoolean("is_remembered", true)
            editor.putString("saved_id", idpengguna)
            editor.putString("saved_pass", pass)
        } else {
            // When the box is unchecked, all three keys are removed, so the next launch starts
            // with empty fields.
            editor.remove("is_remembered")
            editor.remove("saved_id")
            editor.remove("saved_pass")
        }
        editor.apply()
    }
}
