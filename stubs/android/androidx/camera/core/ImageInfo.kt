// Stand-in for CameraX's ImageInfo (no camera device here): the rotation of a frame.
package androidx.camera.core

interface ImageInfo {
    val rotationDegrees: Int
}
