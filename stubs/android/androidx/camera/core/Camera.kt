// Stand-in for CameraX's Camera (no camera device here): a bound camera that keeps its use cases.
package androidx.camera.core

class Camera(val useCases: List<UseCase>) {
    val cameraControl = CameraControl()
    val cameraInfo = CameraInfo()
}
