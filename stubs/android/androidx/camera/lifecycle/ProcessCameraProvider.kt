// Stand-in for CameraX's ProcessCameraProvider (no camera device here): one provider per process, binding gives a stand-in Camera.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture

/**
 * bindToLifecycle ignores the owner and selector and keeps only the last Camera, unlike CameraX,
 * which follows the lifecycle.
 */
class ProcessCameraProvider private constructor() {

    var camera: Camera? = null
        private set

    fun unbindAll() {
        camera = null
    }

    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase?): Camera {
        val bound = Camera(useCases.filterNotNull())
        camera = bound
        return bound
    }

    companion object {
        private val instance = ProcessCameraProvider()

        @JvmStatic
        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> =
            CallbackToFutureAdapter.getFuture { completer ->
                completer.set(instance)
                "ProcessCameraProvider.getInstance"
            }
    }
}
