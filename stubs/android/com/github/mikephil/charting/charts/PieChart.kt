// Stand-in for MPAndroidChart's PieChart (not served here): a plain view that keeps what it is given; no renderer.
package com.github.mikephil.charting.charts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.data.PieData

/**
 * Defaults differ from MPAndroidChart's (hole off, radius 0, empty no-data text), and animateY
 * does nothing instead of animating.
 */
class PieChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var data: PieData? = null
    val description = Description()
    var centerText: CharSequence? = null
    var holeRadius = 0f

    private var noData = ""
    private var centerSize = 0f
    private var percentValues = false
    private var drawHole = false

    val noDataText: String get() = noData
    val centerTextSize: Float get() = centerSize
    val isUsePercentValuesEnabled: Boolean get() = percentValues
    val isDrawHoleEnabled: Boolean get() = drawHole

    fun setNoDataText(text: String) {
        noData = text
    }

    fun setCenterTextSize(size: Float) {
        centerSize = size
    }

    fun setUsePercentValues(enabled: Boolean) {
        percentValues = enabled
    }

    fun setDrawHoleEnabled(enabled: Boolean) {
        drawHole = enabled
    }

    fun animateY(durationMillis: Int) {
    }

    fun clear() {
        data = null
        invalidate()
    }
}
