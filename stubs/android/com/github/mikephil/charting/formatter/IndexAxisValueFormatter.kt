// Stand-in for MPAndroidChart's IndexAxisValueFormatter (not served here): label i is the text for axis value i.
package com.github.mikephil.charting.formatter

import kotlin.math.roundToInt

class IndexAxisValueFormatter(labels: Collection<String>) : ValueFormatter() {

    val labels: List<String> = labels.toList()

    override fun getFormattedValue(value: Float): String = labels.getOrElse(value.roundToInt()) { "" }
}
