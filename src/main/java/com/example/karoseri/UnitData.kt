/*
 * Gson maps six JSON keys onto a unit record, and barcode, statusproses, imageUri and isTaken stay
 * mutable after parsing.
 */
package com.example.karoseri

import com.google.gson.annotations.SerializedName

/**
 * imageUri and isTaken carry no annotation, so Gson matches them by their Kotlin property names.
 */
data class UnitData(
    @SerializedName("idorder")
    val idorder: Long,
    @SerializedName("barcode")
    var barcode: String?,
    @SerializedName("namaunit")
    val namaunit: String?,
    @SerializedName("deskripsiunit")
    val deskripsiunit: String?,
    @SerializedName("namauom")
    val namauom: String?,
    @SerializedName("statusproses")
    var statusproses: Int,

    var imageUri: String? = null,

    var isTaken: Boolean = false,
)
