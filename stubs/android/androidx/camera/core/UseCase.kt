// Stand-in for CameraX's UseCase (no camera device here): the common type of what a camera is bound with.
package androidx.camera.core

abstract class UseCase
