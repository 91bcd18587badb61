/*
 * Runs ProfileActivity against the backend the Backend rule starts. It covers the profile card
 * after loading, the password change form, and uploading a profile photo picked from the gallery
 * or taken with the camera. Each test logs in first so the screen finds a session, then waits with
 * idleUntil for the server's answers on the main looper.
 */
package com.example.karoseri

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileActivityTest {
    @get:Rule val backend = Backend()

    /**
     * Logs in as a second user so the card shows that user's data. The number 87654321 appears
     * grouped as "8765 4321", and a missing email and phone both show "Belum diatur".
     */
    @Test fun showsTheCardAndNotSetForMissingContacts() {
        login("87654321", "rahasia2")
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val number = activity.findViewById<TextView>(R.id.tvCardNumber)
        // The card fills only after the profile answer arrives.
        idleUntil { number.text.isNotEmpty() }
        assertEquals("8765 4321", number.text.toString())
        assertEquals("Siti Aminah", activity.findViewById<TextView>(R.id.tvCardName).text.toString())
        assertEquals("Kantor Cabang Malang", activity.findViewById<TextView>(R.id.tvCardOffice).text.toString())
        assertEquals("Belum diatur", activity.findViewById<TextView>(R.id.tvEmailProfile).text.toString())
        assertEquals("Belum diatur", activity.findViewById<TextView>(R.id.tvHpProfile).text.toString())
    }

    /**
     * Passes as long as delivering answers to a destroyed screen throws nothing. The uploaded
     * photo means the profile already has one when the screen loads. The backend is stopped while
     * the screen is created and destroyed, so its answers arrive afterwards.
     */
    @Test fun aPhotoAnswerAfterBackIsDropped() {
        val token = login()
        ApiClient.getInstance().uploadFotoProfile(token, part("foto")).execute()
        backend.holding { Robolectric.buildActivity(ProfileActivity::class.java).setup().pause().stop().destroy() }
        // Gives the resumed backend time to answer; idle() then runs whatever callbacks reached
        // the main looper.
        Thread.sleep(500)
        idle()
    }

    /**
     * Checks run in order. An empty old password, and a new one under six characters such as the
     * five-character 12345, are flagged on the fields. A wrong old password gets the server's
     * refusal in a dialog. The right one succeeds, empties both fields and makes the new password
     * the one that logs in.
     */
    @Test fun changePasswordChecksFieldsAndTheOldPassword() {
        login()
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val lama = activity.findViewById<TextInputEditText>(R.id.etPasswordLama)
        val baru = activity.findViewById<TextInputEditText>(R.id.etPasswordBaru)
        val simpan = activity.findViewById<Button>(R.id.btnSimpanPassword)

        baru.setText("barubaru")
        simpan.performClick()
        assertEquals("Wajib diisi", lama.error)

        lama.setText(PASSWORD)
        baru.setText("12345")
        simpan.performClick()
        assertEquals("Minimal 6 karakter", baru.error)

        lama.setText("keliru1")
        baru.setText("barubaru")
        simpan.performClick()
        // Waits until the save button is enabled again, that is, until the server's answer has
        // been handled, before reading the dialog.
        idleUntil { simpan.isEnabled }
        assertEquals("Password lama salah!", latestDialog()!!.text(R.id.txtInfo))

        lama.setText(PASSWORD)
        simpan.performClick()
        idleUntil { simpan.isEnabled }
        assertEquals("Password berhasil diubah", latestDialog()!!.text(R.id.txtInfo))
        assertEquals("", lama.text.toString())
        assertEquals("", baru.text.toString())
        assertTrue(ApiClient.getInstance().loginUser(LoginRequest(USER, "barubaru")).execute().body()!!.status)
    }

    /**
     * Item 1 of the photo choice dialog asks for content with ACTION_GET_CONTENT; the JPEG file
     * URI handed back is uploaded and then shows on the server's profile.
     */
    @Test fun galleryPictureIsUploaded() {
        val token = login()
        val activity = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.btnEditFoto).performClick()
        val pilihan = latestDialog() as AlertDialog
        pilihan.listView.performItemClick(null, 1, 1)

        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jpegFile())))

        // Waits for a showing dialog other than the choice dialog, which is the upload's answer.
        idleUntil { latestDialog() != pilihan && latestDialog()!!.isShowing }
        assertEquals("Foto berhasil diunggah!", latestDialog()!!.text(R.id.txtInfo))
        assertNotNull(ApiClient.getInstance().getProfile(token).execute().body()!!.data.fotoprofile)
    }

    /**
     * Item 0 starts the camera with an EXTRA_OUTPUT URI, and the test writes a JPEG there as a
     * camera would. The screen is then recreated and the result is delivered to the new instance,
     * so the upload depends on the output URI outliving the recreation.
     */
    @Test fun cameraPhotoIsUploadedAfterTheScreenWasRecreated() {
        // Clears FileProvider's cached roots so this test's files dir is accepted for the output
        // URI.
        prepareHost()
        login()
        val controller = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        controller.get().findViewById<android.view.View>(R.id.btnEditFoto).performClick()
        (latestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        val request = shadowOf(controller.get()).nextStartedActivityForResult
        val output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        controller.get().contentResolver.openOutputStream(output)!!.use { it.write(jpegFile().readBytes()) }

        controller.recreate()
        // dispatchResult matches by request code, which the activity result registry keeps across
        // recreation, so the first instance's code reaches the new instance's callback.
        controller.get().activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, Intent())
        idleUntil { latestDialog()?.findViewById<TextView>(R.id.txtInfo) != null }
        assertEquals("Foto berhasil diunggah!", latestDialog()!!.text(R.id.txtInfo))
    }
}
