// Stand-in for CameraX's ImageCaptureException (no camera device here): a failed capture.
package androidx.camera.core

class ImageCaptureException(message: String, cause: Throwable?) : Exception(message, cause)
