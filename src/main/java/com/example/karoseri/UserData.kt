package com.example.karoseri

import com.google.gson.annotations.SerializedName

/**
 * Data class untuk mendeskripsikan data pengguna
 * @property idpengguna id unik pengguna
 * @property nama nama lengkap pengguna
 * @property email email pengguna
 * @property nohp nomor handphone pengguna
 * @property idkantor id kantor tempat pengguna bekerja
 * @property infoKantor informasi kantor (opsional)
 * @property idakses id akses pengguna
 */
data class UserData(
    @SerializedName("idpengguna")
    val idpengguna: String,

    @SerializedName("nama")
    val nama: String,

    @SerializedName("email")
    val email: String,

    @SerializedName("nohp")
    val nohp: String,

    @SerializedName("idkantor")
    val idkantor: Long,

    @SerializedName("info_kantor")
    val infoKantor: String?,

    @SerializedName("idakses")
    val idakses: Long
)
