/*
 * Gson model of the dashboard reply envelope: status, message text and the data payload.
 */
package com.example.karoseri

import com.google.gson.annotations.SerializedName

data class DashboardResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String,
    @SerializedName("data") val data: DashboardData
)
