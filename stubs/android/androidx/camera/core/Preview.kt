// Stand-in for CameraX's Preview (no camera device here): keeps the surface provider it is given; shows nothing.
package androidx.camera.core

class Preview private constructor() : UseCase() {

    interface SurfaceProvider

    class Builder {
        fun build() = Preview()
    }

    private var provider: SurfaceProvider? = null

    val surfaceProvider: SurfaceProvider? get() = provider

    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {
        provider = surfaceProvider
    }
}
