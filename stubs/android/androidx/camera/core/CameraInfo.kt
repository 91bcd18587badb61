// Stand-in for CameraX's CameraInfo (no camera device here): the stand-in camera has a flash unit.
package androidx.camera.core

class CameraInfo {
    fun hasFlashUnit(): Boolean = true
}
