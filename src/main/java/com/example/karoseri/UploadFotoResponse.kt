/*
 * Gson reads status, message and the foto_url key, renamed to fotoUrl, into string fields.
 */
package com.example.karoseri

import com.google.gson.annotations.SerializedName

data class UploadFotoResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String,
    @SerializedName("foto_url") val fotoUrl: String
)
