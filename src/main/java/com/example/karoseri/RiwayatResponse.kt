package com.example.karoseri

import com.google.gson.annotations.SerializedName

// Data class wrapper utama untuk respons API
data class RiwayatResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: List<RiwayatData>
)
