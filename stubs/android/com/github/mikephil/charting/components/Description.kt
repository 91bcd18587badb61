// Stand-in for MPAndroidChart's chart Description (not served here): keeps whether it is shown.
package com.github.mikephil.charting.components

class Description {
    var isEnabled = true
}
