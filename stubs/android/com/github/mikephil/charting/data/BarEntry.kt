// Stand-in for MPAndroidChart's BarEntry (not served here): an x position and its y value.
package com.github.mikephil.charting.data

class BarEntry(val x: Float, val y: Float)
