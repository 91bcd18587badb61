/*
 * Holds the JSON body for ganti_password: the old password and the new one.
 */
package com.example.karoseri

import com.google.gson.annotations.SerializedName

data class ChangePasswordRequest(
    @SerializedName("passwordlama") val passwordlama: String,
    @SerializedName("passwordbaru") val passwordbaru: String
)
