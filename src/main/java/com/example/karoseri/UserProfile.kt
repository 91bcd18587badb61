/*
 * Gson maps a profile's JSON keys onto fields: idpengguna, nama and namakantor are typed non-null,
 * while email, nohp and fotoprofile may be null.
 */
package com.example.karoseri

import com.google.gson.annotations.SerializedName

data class UserProfile(
    @SerializedName("idpengguna") val idpengguna: String,
    @SerializedName("nama") val nama: String,
    @SerializedName("email") val email: String?,
    @SerializedName("nohp") val nohp: String?,
    @SerializedName("fotoprofile") val fotoprofile: String?,
    @SerializedName("namakantor") val namakantor: String
)
