// Stand-in for Google Maps' LatLng (absent under Robolectric): a point on the map.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
