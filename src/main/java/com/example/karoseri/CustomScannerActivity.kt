/*
 * Puts a DecoratedBarcodeView and a back button on screen and lets a CaptureManager drive that
 * view. onCreate builds the manager, reads the scan options from the launching intent and starts
 * decoding. Each later lifecycle callback, state save and permission result is passed on to the
 * manager, so the camera pauses, resumes and is released along with the activity.
 */
package com.example.karoseri

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/**
 * The QR / barcode scanner screen that PenyerahanActivity opens through ScanContract. The
 * CaptureManager decodes and hands the result back to the caller.
 */
class CustomScannerActivity : AppCompatActivity() {

    /**
     * Set in onCreate; every override below needs onCreate to have run first.
     */
    private lateinit var capture: CaptureManager
    private lateinit var barcodeScannerView: DecoratedBarcodeView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_scanner)

        barcodeScannerView = findViewById(R.id.zxing_barcode_scanner)
        val btnBackScanner: ImageView = findViewById(R.id.btnBackScanner)
        // Finishes without setting a result, so the caller receives a cancelled scan.
        btnBackScanner.setOnClickListener { finish() }

        capture = CaptureManager(this, barcodeScannerView)
        // Must come before decode(), because it loads the options that decoding uses.
        capture.initializeFromIntent(intent, savedInstanceState)
        capture.decode()
    }

    override fun onResume() {
        super.onResume()
        capture.onResume()
    }

    override fun onPause() {
        super.onPause()
        capture.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        capture.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        capture.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        capture.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
