// Stand-in for MPAndroidChart's XAxis (not served here): keeps its position, label formatter, step and grid-line flag.
package com.github.mikephil.charting.components

import com.github.mikephil.charting.formatter.ValueFormatter

class XAxis {

    enum class XAxisPosition {
        BOTTOM
    }

    var position: XAxisPosition? = null
    var valueFormatter: ValueFormatter? = null
    var granularity = 0f

    private var drawGridLines = true

    val isDrawGridLinesEnabled: Boolean get() = drawGridLines

    fun setDrawGridLines(enabled: Boolean) {
        drawGridLines = enabled
    }
}
