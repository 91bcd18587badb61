// Stand-in for ML Kit's BarcodeScanner (its native decoder doesn't load on the JVM): decodes the frame's Y plane with ZXing.
package com.google.mlkit.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

class BarcodeScanner internal constructor() {

    fun process(image: InputImage): Task<List<Barcode>> =
        try {
            Tasks.forResult(decode(image))
        } catch (e: Exception) {
            Tasks.forException(e)
        }

    fun close() {
    }

    private fun decode(image: InputImage): List<Barcode> {
        val media = image.mediaImage
        val plane = media.planes[0]
        val rowStride = plane.rowStride
        val buffer = plane.buffer.duplicate()
        buffer.rewind()
        // The last row of a plane may stop at the image width, so the copy is padded to full rows.
        val luminance = ByteArray(rowStride * media.height)
        buffer.get(luminance, 0, minOf(buffer.remaining(), luminance.size))
        val source = PlanarYUVLuminanceSource(luminance, rowStride, media.height, 0, 0, media.width, media.height, false)
        return try {
            listOf(Barcode(MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(source))).text))
        } catch (e: ReaderException) {
            emptyList()
        }
    }
}
