// Stand-in for Google Play services' FusedLocationProviderClient (absent under Robolectric): the newest last known fix of LocationManager.
package com.google.android.gms.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * lastLocation returns an already finished task, unlike Play services; the latest-timed fix of
 * four providers wins.
 */
class FusedLocationProviderClient internal constructor(private val context: Context) {

    val lastLocation: Task<Location?>
        get() = try {
            Tasks.forResult(newestLastKnownLocation())
        } catch (e: SecurityException) {
            Tasks.forException(e)
        }

    private fun newestLastKnownLocation(): Location? {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val known = manager.allProviders
        return listOf(
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.FUSED_PROVIDER,
            LocationManager.PASSIVE_PROVIDER,
        ).filter { it in known }
            .mapNotNull { manager.getLastKnownLocation(it) }
            .maxByOrNull { it.time }
    }
}
