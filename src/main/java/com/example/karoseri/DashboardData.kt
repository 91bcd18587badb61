/*
 * Gson model of the dashboard data object: applied filter, summary totals and daily chart entries.
 */
package com.example.karoseri

import com.google.gson.annotations.SerializedName

data class DashboardData(
    @SerializedName("filter") val filter: DashboardFilter,
    @SerializedName("summary") val summary: DashboardSummary,
    @SerializedName("grafik_harian") val grafikHarian: List<GrafikHarian>
)
