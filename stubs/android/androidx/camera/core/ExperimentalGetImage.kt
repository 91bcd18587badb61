// Stand-in for CameraX's ExperimentalGetImage opt-in marker (no camera device here).
package androidx.camera.core

annotation class ExperimentalGetImage
