package com.example.karoseri

import com.google.gson.annotations.SerializedName

// Request untuk cek NoSJ
data class SjRequest(
    @SerializedName("nosj") val nosj: String
)
