// Stand-in for Google Maps' Marker (absent under Robolectric): the handle of an added marker.
package com.google.android.gms.maps.model

class Marker internal constructor()
