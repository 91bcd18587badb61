/*
 * Robolectric tests for the unit photo screen, opened for target UNIT_0 with KRS-1002 already used
 * by another unit. A barcode reaches the screen either typed into the manual-entry dialog or as a
 * synthetic frame given to the ImageAnalysis analyzer. The capture button stays disabled until a
 * barcode passes validation. Capturing then finishes the screen with the target, the barcode and a
 * readable photo URI. Used barcodes are refused on the phone; unknown barcodes are refused with
 * the server's message.
 */
package com.example.karoseri

import android.content.DialogInterface
import android.content.Intent
import android.graphics.ImageFormat
import android.media.Image
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import androidx.camera.lifecycle.ProcessCameraProvider
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class CameraCaptureActivityTest {
    /**
     * Serves the test backend: KRS-1001 is accepted, and KRS-9999 is answered as not registered.
     */
    @get:Rule val backend = Backend()

    @Before fun setUp() {
        prepareHost()
        // Gives every MediaPlayer data source an empty MediaInfo, so a player created under
        // Robolectric can be prepared instead of failing on an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        // Logs in after the host is prepared, so barcode validation requests carry a session.
        login()
    }

    /** Opens the camera for the first unit, as PenyerahanActivity does when KRS-1002 is on the other unit. */
    private fun openUnitCamera(): CameraCaptureActivity {
        // No existing barcode, and KRS-1002 is listed as taken, which is what the refusal test
        // relies on.
        val intent = Intent(RuntimeEnvironment.getApplication(), CameraCaptureActivity::class.java)
            .putExtra("EXTRA_TARGET", "UNIT_0").putExtra("EXTRA_EXISTING_BARCODE", "")
            .putStringArrayListExtra("EXTRA_USED_BARCODES", arrayListOf("KRS-1002"))
        return Robolectric.buildActivity(CameraCaptureActivity::class.java, intent).setup().get()
    }

    private fun CameraCaptureActivity.status() = findViewById<TextView>(R.id.tvBarcodeResult).text.toString()

    private fun CameraCaptureActivity.typeBarcode(code: String) {
        // The manual button opens an AlertDialog. Its EditText is the first child of the appcompat
        // custom FrameLayout.
        findViewById<View>(R.id.btnManualBarcode).performClick()
        val dialog = latestDialog() as AlertDialog
        (dialog.findViewById<FrameLayout>(androidx.appcompat.R.id.custom)!!.getChildAt(0) as EditText).setText(code)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Waits for the "Validasi Ditolak" dialog and gives its message. */
    private fun refusal(): String {
        // The refusal for an unknown barcode arrives after a server round trip, so the test waits
        // instead of reading the dialog at once.
        idleUntil { (latestDialog() as? AlertDialog)?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == "Validasi Ditolak" }
        return (latestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    @Test fun registeredBarcodeLocksAndTheCaptureCarriesIt() {
        val camera = openUnitCamera()
        val capture = camera.findViewById<View>(R.id.btnCapture)
        // Before any barcode is locked, capture is disabled and the status shows the searching
        // text.
        assertFalse(capture.isEnabled)
        assertEquals("Mencari Barcode...", camera.status())

        camera.typeBarcode("KRS-1001")
        // Validation is asynchronous; the button turns on only once the server accepts the code.
        idleUntil { capture.isEnabled }
        assertEquals("Terkunci (Valid):\nKRS-1001", camera.status())

        capture.performClick()
        idle()
        // The result intent returns the same target it was opened with, so the caller knows which
        // slot the photo and barcode belong to.
        val result = shadowOf(camera).resultIntent
        assertTrue(camera.isFinishing)
        assertEquals("UNIT_0", result.getStringExtra("EXTRA_TARGET"))
        assertEquals("KRS-1001", result.getStringExtra("EXTRA_BARCODE"))
        val photo = Uri.parse(result.getStringExtra("EXTRA_PHOTO_URI"))
        assertTrue(camera.contentResolver.openInputStream(photo)!!.use { it.readBytes().isNotEmpty() })
    }

    @Test fun usedAndUnregisteredBarcodesAreRefused() {
        val camera = openUnitCamera()
        camera.typeBarcode("KRS-1002")
        // KRS-1002 is in EXTRA_USED_BARCODES, so it is refused on the phone with a "sudah
        // digunakan" message.
        assertTrue(refusal().contains("KRS-1002 sudah digunakan"))
        // refused before asking the server: the screen never showed "Memvalidasi"
        assertEquals("Mencari Barcode...", camera.status())
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // KRS-9999 is not locally used, so it goes to the server and is refused with the server's
        // exact message; capture stays disabled.
        camera.typeBarcode("KRS-9999")
        assertEquals("Barcode KRS-9999 tidak terdaftar", refusal())
        assertFalse(camera.findViewById<View>(R.id.btnCapture).isEnabled)
    }

    @Test fun analysedFrameWithABarcodeIsValidated() {
        val camera = openUnitCamera()
        // Takes the one ImageAnalysis bound for this screen and calls its analyzer directly with a
        // built frame, instead of using a real camera.
        val analysis = ProcessCameraProvider.getInstance(camera).get().camera!!.useCases.filterIsInstance<ImageAnalysis>().single()
        analysis.analyzer!!.analyze(frameOf("KRS-1001"))
        idleUntil { camera.status() == "Terkunci (Valid):\nKRS-1001" }
        assertTrue(camera.findViewById<View>(R.id.btnCapture).isEnabled)
    }

    @Test fun torchTogglesAndCloseFinishes() {
        val camera = openUnitCamera()
        val control = ProcessCameraProvider.getInstance(camera).get().camera!!.cameraControl
        // Each tap on the flashlight button flips the torch; two taps bring it back to off.
        camera.findViewById<View>(R.id.btnFlashlight).performClick()
        assertTrue(control.torchEnabled)
        camera.findViewById<View>(R.id.btnFlashlight).performClick()
        assertFalse(control.torchEnabled)
        camera.findViewById<View>(R.id.btnCloseCamera).performClick()
        assertTrue(camera.isFinishing)
    }

    /** A camera frame whose Y plane shows [code] as a CODE_128 barcode. */
    private fun frameOf(code: String): ImageProxy {
        // Renders the code as a CODE_128 BitMatrix about 400×100; the real size is read back from
        // bits, since the writer may widen it.
        val bits = MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, 400, 100)
        // Fills the pixels row by row: index i maps to x = i % width and y = i / width. With width
        // 400, i = 401 is x 1, y 1. A set bit (a bar) becomes 0, which is black, and every other
        // pixel becomes -1, the byte 0xFF, which is white.
        val luminance = ByteArray(bits.width * bits.height) { if (bits[it % bits.width, it / bits.width]) 0 else -1 }
        val image = object : Image() {
            // Only the Y plane is given. A row stride equal to the width and a pixel stride of 1
            // mean the bytes are packed with no padding.
            override fun getFormat() = ImageFormat.YUV_420_888
            override fun getWidth() = bits.width
            override fun getHeight() = bits.height
            override fun getTimestamp() = 0L
            override fun getTransform() = 0
            override fun getScalingMode() = 0
            override fun getPlanes() = arrayOf<Plane>(object : Plane() {
                override fun getRowStride() = bits.width
                override fun getPixelStride() = 1
                override fun getBuffer(): ByteBuffer = ByteBuffer.wrap(luminance)
            })
            override fun close() {}
        }
        // Rotation 0 lets the frame be read as given, with no turning first.
        return object : ImageProxy {
            override val image: Image = image
            override val imageInfo = object : ImageInfo { override val rotationDegrees = 0 }
            override fun close() {}
        }
    }
}
