// Stand-in for Google Maps' CameraUpdate (absent under Robolectric): where to point the map camera and how close.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng

class CameraUpdate internal constructor(val target: LatLng, val zoom: Float)
