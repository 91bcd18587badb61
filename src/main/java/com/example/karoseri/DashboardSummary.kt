/*
 * Gson model of dashboard totals: completed tasks and photo count.
 */
package com.example.karoseri

import com.google.gson.annotations.SerializedName

data class DashboardSummary(
    @SerializedName("tugas_selesai") val tugasSelesai: Int,
    @SerializedName("total_foto") val totalFoto: Int
)
