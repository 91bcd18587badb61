// Stand-in for MPAndroidChart's PieDataSet (not served here): keeps its entries, label, colours and value styling.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.formatter.ValueFormatter

class PieDataSet(entries: List<PieEntry>, val label: String) {
    val entries: List<PieEntry> = entries.toList()
    var colors: List<Int> = emptyList()
    var valueTextSize = 0f
    var valueTextColor = 0
    var valueFormatter: ValueFormatter? = null
}
