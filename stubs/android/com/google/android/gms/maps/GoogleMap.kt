// Stand-in for Google Maps' GoogleMap (absent under Robolectric): keeps its markers, camera and location flag; draws nothing.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap internal constructor() {

    var isMyLocationEnabled = false

    private val markers = mutableListOf<MarkerOptions>()

    val markerOptions: List<MarkerOptions> get() = markers.toList()

    var cameraTarget: LatLng? = null
        private set
    var cameraZoom: Float? = null
        private set

    fun addMarker(options: MarkerOptions): Marker? {
        markers.add(options)
        return Marker()
    }

    fun moveCamera(update: CameraUpdate) {
        cameraTarget = update.target
        cameraZoom = update.zoom
    }
}
