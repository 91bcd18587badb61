/*
 * Drives the login screen through its fields, checkbox and button. The right password stores
 * auth_token and user_nama and shows a success dialog. Its button opens MainActivity and finishes
 * login, and with "remember me" a fresh login screen comes prefilled. A wrong password shows the
 * server's message after "Login Gagal:" and stores no token. An empty field is caught on the phone
 * with the alert string.
 */
package com.example.karoseri

import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule val backend = Backend()

    private fun submit(id: String, password: String, remember: Boolean = false): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.etIdPengguna).setText(id)
        activity.findViewById<EditText>(R.id.etPassword).setText(password)
        activity.findViewById<CheckBox>(R.id.cbRememberMe).isChecked = remember
        activity.findViewById<Button>(R.id.btnLogin).performClick()
        return activity
    }

    @Test fun rightPasswordSavesSessionAndOpensMainAndRemembersCredentials() {
        val activity = submit(USER, PASSWORD, remember = true)
        // Login answers asynchronously, so the test waits for the token before checking the
        // session.
        idleUntil { prefs().getString("auth_token", null) != null }
        assertEquals("Budi Santoso", prefs().getString("user_nama", null))
        val dialog = latestDialog()!!
        assertEquals("Sukses Login", dialog.text(R.id.txtheader))
        assertEquals("Selamat Datang Budi Santoso", dialog.text(R.id.txtInfo))

        dialog.findViewById<Button>(R.id.btnAksiDialog).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)

        // A new instance reads back the remembered ID, password and checkbox state.
        val again = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertEquals(USER, again.findViewById<EditText>(R.id.etIdPengguna).text.toString())
        assertEquals(PASSWORD, again.findViewById<EditText>(R.id.etPassword).text.toString())
        assertTrue(again.findViewById<CheckBox>(R.id.cbRememberMe).isChecked)
    }

    @Test fun wrongPasswordShowsTheServersMessage() {
        submit(USER, "salah123")
        idleUntil { latestDialog()?.isShowing == true }
        assertEquals("Login Gagal:\nID Pengguna atau Password salah", latestDialog()!!.text(R.id.txtInfo))
        // A refused login leaves no token behind.
        assertNull(prefs().getString("auth_token", null))
    }

    @Test fun emptyFieldShowsTheAlert() {
        val activity = submit(USER, "")
        assertEquals(activity.getString(R.string.alert_login_empty), latestDialog()!!.text(R.id.txtInfo))
        // The button is still enabled after the empty-field alert, so the user can retry at once.
        assertTrue(activity.findViewById<Button>(R.id.btnLogin).isEnabled)
    }
}
