// Stand-in for MPAndroidChart's YAxis (not served here): keeps its minimum and whether it is shown.
package com.github.mikephil.charting.components

class YAxis {
    var isEnabled = true
    var axisMinimum = 0f
}
