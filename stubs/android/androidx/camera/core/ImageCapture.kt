// Stand-in for CameraX's ImageCapture (no camera device here): takePicture saves a blank white JPEG.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import java.io.File
import java.util.concurrent.Executor

/**
 * Unlike CameraX, takePicture needs no binding to a camera, and its image is always 1920x1080 at
 * JPEG quality 90.
 */
class ImageCapture private constructor() : UseCase() {

    class Builder {
        fun build() = ImageCapture()
    }

    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val error = try {
            val bitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.WHITE)
            val written = outputFileOptions.file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            bitmap.recycle()
            if (written) null else ImageCaptureException("JPEG could not be written", null)
        } catch (e: Exception) {
            ImageCaptureException("Cannot save ${outputFileOptions.file}: ${e.message}", e)
        }
        executor.execute {
            if (error == null) callback.onImageSaved(OutputFileResults()) else callback.onError(error)
        }
    }
}
