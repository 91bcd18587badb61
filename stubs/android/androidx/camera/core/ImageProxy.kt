// Stand-in for CameraX's ImageProxy (no camera device here): a frame handed to an analyzer.
package androidx.camera.core

import android.media.Image

interface ImageProxy {
    val image: Image?
    val imageInfo: ImageInfo
    fun close()
}
