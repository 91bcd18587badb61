// Stand-in for CameraX's CameraSelector (no camera device here): only the back camera is named.
package androidx.camera.core

class CameraSelector private constructor() {
    companion object {
        @JvmField
        val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}
