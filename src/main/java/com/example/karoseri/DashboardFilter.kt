/*
 * Gson model of the month and year the dashboard data covers.
 */
package com.example.karoseri

import com.google.gson.annotations.SerializedName

data class DashboardFilter(
    @SerializedName("bulan") val bulan: Int,
    @SerializedName("tahun") val tahun: Int
)
