// Stand-in for MPAndroidChart's BarDataSet (not served here): keeps its entries, label, colour and value styling.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.formatter.ValueFormatter

class BarDataSet(entries: List<BarEntry>, val label: String) {
    val entries: List<BarEntry> = entries.toList()
    var color = 0
    var valueTextSize = 0f
    var valueTextColor = 0
    var valueFormatter: ValueFormatter? = null
}
