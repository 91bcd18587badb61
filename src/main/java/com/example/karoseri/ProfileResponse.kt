/*
 * Holds the profile endpoint's answer: a status flag, an optional message and the user's data.
 */
package com.example.karoseri

import com.google.gson.annotations.SerializedName

data class ProfileResponse(
    @SerializedName("status") val status: Boolean,
    @SerializedName("message") val message: String?,
    @SerializedName("data") val data: UserProfile
)
