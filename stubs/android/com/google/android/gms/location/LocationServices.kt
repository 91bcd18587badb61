// Stand-in for Google Play services' LocationServices (absent under Robolectric): hands out a LocationManager-backed client.
package com.google.android.gms.location

import android.content.Context

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)
}
