/*
 * Tests the home screen. Cached user fields from prefs show at once even while the token is stale.
 * With a valid token, a resume fetches the profile, which replaces the fields and is written back
 * to prefs. Each menu entry and nav item opens its screen, and logout clears the task into
 * LoginActivity. After logout, a profile answer that arrives late must not write the user back
 * into prefs. The map gets a my-location layer and a marker only with ACCESS_FINE_LOCATION; it
 * then centres on the last known position at zoom 19.
 */
package com.example.karoseri

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val backend = Backend()

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.map() =
        (supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment).googleMap

    @Test fun showsTheCachedUserThenTheProfileAndOpensEachScreen() {
        // auth_token is stored without the Bearer prefix, so the prefix is stripped before the
        // token is put in prefs below.
        val token = login().removePrefix("Bearer ")
        prefs().edit().putString("user_nama", "Nama Lama").putString("user_email", "lama@contoh.id")
            .putString("user_nohp", "0800").putString("user_infokantor", "Kantor Lama")
            .putString("auth_token", "kadaluarsa").commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // The sleep gives the backend's answer time to arrive before idle() runs the posted
        // callbacks.
        Thread.sleep(300)
        idle()
        assertEquals("Nama Lama", activity.text(R.id.tvNamaLengkap))
        assertEquals("lama@contoh.id | 0800", activity.text(R.id.tvEmailHp))
        assertEquals("Kantor: Kantor Lama", activity.text(R.id.tvInfoKantor))

        prefs().edit().putString("auth_token", token).commit()
        // Resuming fetches the profile again, now with the valid token.
        controller.pause().resume()
        idleUntil { activity.text(R.id.tvNamaLengkap) == "Budi Santoso" }
        assertEquals("budi@example.com | 081234567890", activity.text(R.id.tvEmailHp))
        assertEquals("Kantor: Kantor Pusat Surabaya", activity.text(R.id.tvInfoKantor))
        // The fetched profile is also saved to prefs, replacing the cached office.
        assertEquals("Kantor Pusat Surabaya", prefs().getString("user_infokantor", null))

        val nav = activity.findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        // Each pair is an action and the screen it must start. nextStartedActivity takes one
        // intent at a time, so every action is checked right after it runs.
        val opens = listOf<Pair<() -> Any, Class<*>>>(
            { activity.findViewById<View>(R.id.btnMenuRiwayat).performClick() } to RiwayatActivity::class.java,
            { activity.findViewById<View>(R.id.btnMenuDraft).performClick() } to DraftActivity::class.java,
            { activity.findViewById<View>(R.id.btnMenuPanduan).performClick() } to PanduanActivity::class.java,
            { activity.findViewById<View>(R.id.fabPenyerahan).performClick() } to PenyerahanActivity::class.java,
            { nav.menu.performIdentifierAction(R.id.nav_dashboard, 0) } to DashboardActivity::class.java,
            { nav.menu.performIdentifierAction(R.id.nav_profile, 0) } to ProfileActivity::class.java
        )
        for ((click, screen) in opens) {
            click()
            assertEquals(screen.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }

        nav.menu.performIdentifierAction(R.id.nav_logout, 0)
        val logout = shadowOf(activity).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, logout.component!!.className)
        // Exact equality: logout uses exactly these two flags, which clear the back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, logout.flags)
        assertTrue(activity.isFinishing)
    }

    @Test fun logoutEndsTheSessionAndAProfileAnswerArrivingLaterIsDropped() {
        val token = login()
        assertEquals("success", ApiClient.getInstance().uploadFotoProfile(token, part("foto")).execute().body()!!.status)
        // The profile request made by this screen gets no answer until the block ends, after
        // logout and destroy have happened.
        backend.holding {
            val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
            controller.get().findViewById<BottomNavigationView>(R.id.bottomNavigationView).menu.performIdentifierAction(R.id.nav_logout, 0)
            assertFalse(prefs().contains("auth_token"))
            assertFalse(prefs().contains("user_nama"))
            controller.pause().stop().destroy()
        }
        // Lets the held answer arrive and its callback run; user_nama must still be absent.
        Thread.sleep(500)
        idle()
        assertFalse(prefs().contains("user_nama"))
    }

    @Test fun marksTheLastKnownPositionOnlyWithLocationPermission() {
        login()
        // Without the permission, the map has neither the my-location layer nor any marker.
        assertTrue(start().let { idle(); it.map() }.let { !it.isMyLocationEnabled && it.markerOptions.isEmpty() })

        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = -7.25
            longitude = 112.75
            time = System.currentTimeMillis()
        }
        // Robolectric's LocationManager returns this position as the last known GPS fix.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        val map = start().map()
        idleUntil { map.markerOptions.isNotEmpty() }
        assertTrue(map.isMyLocationEnabled)
        assertEquals("Posisi Budi Santoso", map.markerOptions.single().title)
        assertEquals(LatLng(-7.25, 112.75), map.cameraTarget)
        // The camera centres on the fix at zoom 19, and the marker title uses the profile name.
        assertEquals(19f, map.cameraZoom)
    }
}
