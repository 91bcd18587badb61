// Stand-in for Google Maps' MarkerOptions (absent under Robolectric): keeps a marker's position and title.
package com.google.android.gms.maps.model

class MarkerOptions {

    var position: LatLng? = null
        private set
    var title: String? = null
        private set

    fun position(latLng: LatLng): MarkerOptions {
        position = latLng
        return this
    }

    fun title(title: String): MarkerOptions {
        this.title = title
        return this
    }
}
