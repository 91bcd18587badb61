package com.example.karoseri

import com.google.gson.annotations.SerializedName

// Request untuk validasi barcode unit
data class CheckBarcodeRequest(
    @SerializedName("barcode") val barcode: String
)
