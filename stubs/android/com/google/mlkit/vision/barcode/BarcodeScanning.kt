// Stand-in for ML Kit's BarcodeScanning (its native decoder doesn't load on the JVM): hands out a ZXing-backed scanner.
package com.google.mlkit.vision.barcode

object BarcodeScanning {
    @JvmStatic
    fun getClient() = BarcodeScanner()
}
