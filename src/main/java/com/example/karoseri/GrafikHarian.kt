/*
 * Gson-mapped pair of integers: a tanggal value and its jumlah count.
 */
package com.example.karoseri

import com.google.gson.annotations.SerializedName

data class GrafikHarian(
    @SerializedName("tanggal")
    val tanggal: Int,
    @SerializedName("jumlah")
    val jumlah: Int
)
