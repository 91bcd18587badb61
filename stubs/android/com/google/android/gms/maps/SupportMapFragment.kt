// Stand-in for Google Maps' SupportMapFragment (absent under Robolectric): an empty frame whose one GoogleMap is handed out once its view exists.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * Unlike Google Maps, the one GoogleMap is a public field, readable without waiting for
 * getMapAsync.
 */
class SupportMapFragment : Fragment() {

    val googleMap = GoogleMap()

    private val waiting = mutableListOf<OnMapReadyCallback>()
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        waiting.forEach(::handOut)
        waiting.clear()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        if (view != null) handOut(callback) else waiting.add(callback)
    }

    private fun handOut(callback: OnMapReadyCallback) {
        mainHandler.post { callback.onMapReady(googleMap) }
    }
}
