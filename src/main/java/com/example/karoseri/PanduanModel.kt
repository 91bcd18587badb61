package com.example.karoseri

/**
 * One guide entry; isExpanded keeps whether its text is open across view recycling.
 */
data class PanduanModel(
    val title: String,
    val text: String,
    var isExpanded: Boolean = false
)
