// Stand-in for MPAndroidChart's BarData (not served here): holds the data set of a bar chart and the bar width.
package com.github.mikephil.charting.data

class BarData(val dataSet: BarDataSet) {

    private var width = 0f

    val barWidth: Float get() = width

    fun setBarWidth(width: Float) {
        this.width = width
    }
}
