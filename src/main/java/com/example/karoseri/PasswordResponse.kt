package com.example.karoseri

import com.google.gson.annotations.SerializedName

// status "success" jika password berhasil diubah
data class PasswordResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String
)
