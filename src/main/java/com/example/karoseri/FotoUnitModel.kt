/*
 * One labelled photo slot, with mutable fields for its taken state, image Uri and barcode text.
 */
package com.example.karoseri

import android.net.Uri

data class FotoUnitModel(
    val id: Int,
    val label: String,
    var isTaken: Boolean = false,
    var imageUri: Uri? = null,
    var barcode: String = "Barcode tidak tersedia"
)
