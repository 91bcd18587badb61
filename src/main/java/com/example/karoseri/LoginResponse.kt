/*
 * Parsed login reply, whose nullable data and token are read only when status is true.
 */
package com.example.karoseri

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("status") val status: Boolean,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: UserData?,
    @SerializedName("token") val token: String?
)
