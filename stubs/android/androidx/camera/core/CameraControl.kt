// Stand-in for CameraX's CameraControl (no camera device here): keeps the torch state it is set to.
package androidx.camera.core

class CameraControl {

    var torchEnabled = false
        private set

    fun enableTorch(torch: Boolean) {
        torchEnabled = torch
    }
}
