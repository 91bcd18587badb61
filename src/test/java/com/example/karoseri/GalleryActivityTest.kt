/*
 * Opens the gallery with awb and list_foto extras. The first test uses real photo names from a
 * handover's history entry: the plang document photo and the first unit photo. Loading must end
 * with no failure toast and an image in the PhotoView. Rotating turns the main image 90°. Picking
 * the other thumbnail resets the rotation and moves the overlay to the unselected rows. The second
 * test covers a name the server has no photo for and an empty list, each ending in its own toast.
 */
package com.example.karoseri

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.github.chrisbanes.photoview.PhotoView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GalleryActivityTest {
    @get:Rule val backend = Backend()

    private fun open(photos: ArrayList<String>) = Robolectric.buildActivity(
        GalleryActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), GalleryActivity::class.java)
            .putExtra("awb", "SJ-2026-001").putStringArrayListExtra("list_foto", photos)
    ).setup().get()

    @Test fun loadsPhotosFromTheServerSwitchesAndRotates() {
        val token = login()
        handOver(token)
        // A wide date range makes sure the handover just made is the first history entry.
        val riwayat = ApiClient.getInstance().getRiwayat(token, "2000-01-01", "2100-01-01").execute().body()!!.data[0]
        val photos = arrayListOf(riwayat.fotoDokumen.plang!!, riwayat.fotoUnit[0])
        val activity = open(photos)
        val main = activity.findViewById<PhotoView>(R.id.photoViewMain)
        val progress = activity.findViewById<ProgressBar>(R.id.progressBarGallery)
        idleUntil { progress.visibility == View.GONE }
        assertNotEquals("Gagal memuat gambar", ShadowToast.getTextOfLatestToast())
        assertNotNull(main.drawable)

        val thumbs = activity.findViewById<RecyclerView>(R.id.rvThumbnails)
        assertEquals(2, thumbs.adapter!!.itemCount)
        activity.findViewById<ImageView>(R.id.btnRotate).performClick()
        // Each tap on rotate turns the main image; one tap gives 90°.
        assertEquals(90f, main.rotation)

        thumbs.row(1).performClick()
        assertEquals(0f, main.rotation)
        // The selected thumbnail hides its overlay and the others show it, so row 0 is now dimmed.
        assertEquals(View.GONE, thumbs.row(1).findViewById<View>(R.id.viewOverlay).visibility)
        assertEquals(View.VISIBLE, thumbs.row(0).findViewById<View>(R.id.viewOverlay).visibility)
        idleUntil { progress.visibility == View.GONE }
        assertNotEquals("Gagal memuat gambar", ShadowToast.getTextOfLatestToast())
    }

    @Test fun missingPhotoShowsTheFailureAndNoPhotosToast() {
        val progress = open(arrayListOf("tidak-ada.jpg")).findViewById<ProgressBar>(R.id.progressBarGallery)
        idleUntil { progress.visibility == View.GONE }
        assertEquals("Gagal memuat gambar", ShadowToast.getTextOfLatestToast())

        // An empty list never loads anything and only shows the no-photos toast.
        open(arrayListOf())
        assertEquals("Tidak ada foto untuk transaksi ini", ShadowToast.getTextOfLatestToast())
    }
}
