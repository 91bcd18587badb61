/*
 * Serves as the signed-in home screen. It shows the user's profile from SharedPreferences at once,
 * then replaces it with a fresh copy fetched through ApiClient and writes that copy back to the
 * same preferences. A Google map fragment, once ready, centres on the device's last known position
 * if location permission is already granted. Menu rows, the floating button and the bottom bar
 * each open another screen, while the logout item clears the session keys and restarts the task at
 * LoginActivity. The profile refresh runs in onResume, so it repeats every time the user comes
 * back to this screen.
 */
package com.example.karoseri

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.bumptech.glide.Glide
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Assigned only in onMapReady; being lateinit, reading it earlier throws.
     */
    private lateinit var mMap: GoogleMap
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * One preferences file holds both the auth token and the cached profile; loadUserProfile
     * rewrites the profile keys and logout removes them.
     */
    private lateinit var sharedPref: SharedPreferences

    private lateinit var tvNamaLengkap: TextView
    private lateinit var tvEmailHp: TextView
    private lateinit var tvInfoKantor: TextView
    private lateinit var imgProfile: ImageView

    private val baseUrl = "http://192.168.1.7/karoseri/"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Initialize Shared Preferences
        sharedPref = getSharedPreferences("OkgasbroPrefs", Context.MODE_PRIVATE)
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // Initialize Google Maps
        val mapFragment = supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment
        // The map loads asynchronously and calls onMapReady on this activity once it can be used.
        mapFragment.getMapAsync(this)

        // UI Elements
        tvNamaLengkap = findViewById(R.id.tvNamaLengkap)
        tvEmailHp = findViewById(R.id.tvEmailHp)
        tvInfoKantor = findViewById(R.id.tvInfoKantor)
        imgProfile = findViewById(R.id.imgProfile)

        val btnMenuRiwayat: LinearLayout = findViewById(R.id.btnMenuRiwayat)
        val btnMenuDraft: LinearLayout = findViewById(R.id.btnMenuDraft)
        val btnMenuPanduan: LinearLayout = findViewById(R.id.btnMenuPanduan)

        val bottomNav: BottomNavigationView = findViewById(R.id.bottomNavigationView)
        val fabPenyerahan: FloatingActionButton = findViewById(R.id.fabPenyerahan)

        // The menu rows launch their screens without extras and leave this activity on the back
        // stack.
        btnMenuRiwayat.setOnClickListener {
            startActivity(Intent(this, RiwayatActivity::class.java))
        }

        btnMenuDraft.setOnClickListener {
            startActivity(Intent(this, DraftActivity::class.java))
        }

        btnMenuPanduan.setOnClickListener {
            startActivity(Intent(this, PanduanActivity::class.java))
        }

        // Bottom Navigation Event
        bottomNav.selectedItemId = R.id.nav_dashboard

        // A null tint draws each icon in its own colours instead of a selection tint.
        bottomNav.itemIconTintList = null

        // The listener is attached only after selectedItemId was set above, so that initial
        // selection does not launch DashboardActivity.
        bottomNav.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.nav_dashboard -> {
                    startActivity(Intent(this, DashboardActivity::class.java))
                    // Returning false opens the screen without moving the highlight, so Dashboard
                    // stays marked when the user returns.
                    false
                }
                R.id.nav_profile -> {
                    startActivity(Intent(this, ProfileActivity::class.java))
                    false
                }
                R.id.nav_logout -> {
                    logout()
                    true
                }
                else -> false
            }
        }

        fabPenyerahan.setOnClickListener {
            startActivity(Intent(this, PenyerahanActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshing here rather than only in onCreate picks up profile edits made on another
        // screen.
        loadUserProfile()
    }

    private fun loadUserProfile() {
        // 1. Load dari SharedPref secara instan (Cache)
        tvNamaLengkap.text = sharedPref.getString("user_nama", "Pengguna")
        // Missing keys fall back to "-", so an empty cache shows "- | -".
        tvEmailHp.text = "${sharedPref.getString("user_email", "-")} | ${sharedPref.getString("user_nohp", "-")}"
        tvInfoKantor.text = "Kantor: ${sharedPref.getString("user_infokantor", "-")}"

        // 2. Update dari API agar data selalu mutakhir
        val token = "Bearer ${sharedPref.getString("auth_token", "")}"
        // The request is asynchronous; Retrofit on Android delivers both callbacks on the main
        // thread, which is why they update views directly.
        ApiClient.getInstance().getProfile(token).enqueue(object : Callback<ProfileResponse> {
            override fun onResponse(call: Call<ProfileResponse>, response: Response<ProfileResponse>) {
                // A screen closed meanwhile (logout) takes no answer: Glide refuses a destroyed
                // activity, and a logout must not get the cached profile back.
                if (isFinishing || isDestroyed) return
                // A non-2xx reply or an empty body leaves the cached values on screen.
                if (response.isSuccessful && response.body() != null) {
                    val user = response.body()!!.data

                    tvNamaLengkap.text = user.nama
                    tvEmailHp.text = "${user.email ?: "-"} | ${user.nohp ?: "-"}"
                    tvInfoKantor.text = "Kantor: ${user.namakantor}"

                    // Simpan Update ke SharedPreferences
                    sharedPref.edit().apply {
                        putString("user_nama", user.nama)
                        // A null email or phone is written as null, which SharedPreferences treats
                        // as removing the key, so the next cached display falls back to "-".
                        putString("user_email", user.email)
                        putString("user_nohp", user.nohp)
                        putString("user_infokantor", user.namakantor)
                        apply()
                    }

                    // Load Foto Profil jika ada
                    if (!user.fotoprofile.isNullOrEmpty()) {
                        Glide.with(this@MainActivity)
                            .load("${getString(R.string.server_gambar)}${user.fotoprofile}")
                            .placeholder(R.drawable.defaultuser)
                            .error(R.drawable.defaultuser)
                            .centerCrop()
                            .into(imgProfile)
                    }
                }
            }

            override fun onFailure(call: Call<ProfileResponse>, t: Throwable) {
                // Data dari cache tetap ditampilkan
            }
        })
    }

    /**
     * The lint warning is suppressed because the permission is checked explicitly inside the
     * method.
     */
    @SuppressLint("MissingPermission")
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        // Without the permission the map stays at its default view; this screen never asks for it.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.isMyLocationEnabled = true

            // lastLocation is null when the device has no recent fix; then no marker is placed and
            // the camera does not move.
            fusedLocationClient.lastLocation.addOnSuccessListener { location ->
                if (location != null) {
                    val currentPos = LatLng(location.latitude, location.longitude)
                    mMap.addMarker(
                        MarkerOptions()
                            .position(currentPos)
                            .title("Posisi ${sharedPref.getString("user_nama", "Pengguna")}")
                    )

                    // Zoom 19 is close street level; moveCamera jumps there without animation.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPos, 19f))
                }
            }
        }
    }

    private fun logout() {
        // The session ends here: the token and the cached profile go; "Ingat saya" and drafts stay.
        sharedPref.edit().remove("auth_token").remove("user_idpengguna").remove("user_nama")
            .remove("user_email").remove("user_nohp").remove("user_infokantor").apply()
        val intent = Intent(this, LoginActivity::class.java)
        // Clearing the task removes every open screen, so Back from the login screen cannot return
        // to signed-in ones.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
}
