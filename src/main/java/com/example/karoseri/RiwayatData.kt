package com.example.karoseri

import com.google.gson.annotations.SerializedName

// Data class yang mewakili satu item riwayat
data class RiwayatData(
    @SerializedName("idserah") val idserah: Int,
    @SerializedName("idorder") val idorder: Int,
    @SerializedName("nosj") val nosj: String,
    @SerializedName("tujuan_nama") val tujuanNama: String,
    @SerializedName("pelanggan") val pelanggan: String,
    @SerializedName("mitra") val mitra: String,
    @SerializedName("origin_kota") val originKota: String?,
    @SerializedName("destinasi_kota") val destinasiKota: String?,
    @SerializedName("qty") val qty: Int,
    @SerializedName("namaunit") val namaunit: String?,
    @SerializedName("deskripsiunit") val deskripsiunit: String?,
    @SerializedName("namauom") val namauom: String?,
    @SerializedName("tanggal_order") val tanggalOrder: String,
    @SerializedName("tanggal_serah") val tanggalSerah: String,
    @SerializedName("foto_dokumen") val fotoDokumen: FotoDokumen,
    @SerializedName("foto_unit") val fotoUnit: List<String>
)
