package com.example.karoseri

import com.google.gson.annotations.SerializedName

// Response hasil cek NoSJ
data class SjResponse(
    @SerializedName("status") val status: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("nosj") val nosj: String?,
    @SerializedName("data") val data: List<TujuanData>? // Daftar tujuan
)
