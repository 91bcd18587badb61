// Stand-in for MPAndroidChart's ValueFormatter (not served here): turns a chart value into its text.
package com.github.mikephil.charting.formatter

abstract class ValueFormatter {
    abstract fun getFormattedValue(value: Float): String
}
