package com.example.karoseri

import com.google.gson.annotations.SerializedName

// Jawaban umum server: status true/false dengan pesannya
data class CommonResponse(
    @SerializedName("status") val status: Boolean,
    @SerializedName("message") val message: String
)
