// Stand-in for MPAndroidChart's PieData (not served here): holds the one data set of a pie chart.
package com.github.mikephil.charting.data

class PieData(val dataSet: PieDataSet)
