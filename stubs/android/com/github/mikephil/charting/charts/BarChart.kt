// Stand-in for MPAndroidChart's BarChart (not served here): a plain view that keeps what it is given; no renderer.
package com.github.mikephil.charting.charts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData

class BarChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var data: BarData? = null
    val description = Description()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()

    private var noData = ""

    val noDataText: String get() = noData

    fun setNoDataText(text: String) {
        noData = text
    }

    fun animateY(durationMillis: Int) {
    }

    fun clear() {
        data = null
        invalidate()
    }
}
