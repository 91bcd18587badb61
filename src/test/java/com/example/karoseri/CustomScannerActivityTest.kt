/*
 * Checks that ScanOptions naming CustomScannerActivity build an intent aimed at that activity. It
 * then checks that the started activity shows the barcode preview and finishes when the back
 * button is tapped.
 */
package com.example.karoseri

import android.view.View
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CustomScannerActivityTest {
    @Test fun opensTheScannerAndClosesOnBack() {
        val options = ScanOptions().setCaptureActivity(CustomScannerActivity::class.java)
        // Builds the intent the same way a screen launching the scanner through ScanContract
        // would.
        val intent = ScanContract().createIntent(RuntimeEnvironment.getApplication(), options)
        assertEquals(CustomScannerActivity::class.java.name, intent.component!!.className)

        val activity = Robolectric.buildActivity(CustomScannerActivity::class.java, intent).setup().get()
        val scanner = activity.findViewById<DecoratedBarcodeView>(R.id.zxing_barcode_scanner)
        // After setup() the preview is visible, showing the CaptureManager's camera view is in
        // place.
        assertEquals(View.VISIBLE, scanner.barcodeView.visibility)
        activity.findViewById<View>(R.id.btnBackScanner).performClick()
        assertTrue(activity.isFinishing)
    }
}
