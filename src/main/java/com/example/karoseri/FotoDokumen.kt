/*
 * Gson fills these document photo fields by JSON key, and any key that is absent stays null.
 */
package com.example.karoseri

import com.google.gson.annotations.SerializedName

data class FotoDokumen(
    @SerializedName("plang") val plang: String?,
    @SerializedName("bast") val bast: String?,
    @SerializedName("penerima") val penerima: String?
)
