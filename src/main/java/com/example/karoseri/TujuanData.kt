/*
 * Holds one record that Gson parses from JSON. Each annotated property takes the value of the key
 * named in its annotation, and the record also carries a nested list of UnitData plus a few
 * mutable properties kept only on the client side.
 */
package com.example.karoseri

import com.google.gson.annotations.SerializedName

/**
 * The four trailing properties have no annotation, so Gson matches them by field name and leaves
 * them false or null when those keys are absent. Because they are constructor properties, changing
 * isExpanded or a uri field also changes equals and hashCode. Non-null types assume the JSON
 * always sends those keys.
 */
data class TujuanData(
    @SerializedName("tujuan_nama") val tujuanNama: String,
    @SerializedName("tujuan_keterangan") val tujuanKeterangan: String,
    @SerializedName("origin_kota") val originKota: String?,
    @SerializedName("detilorigin") val detilorigin: String?,
    @SerializedName("destinasi_kota") val destinasiKota: String?,
    @SerializedName("detildestinasi") val detildestinasi: String?,
    @SerializedName("idpelanggan") val idpelanggan: Long,
    @SerializedName("noakun") val noakun: String,
    @SerializedName("namapelanggan") val namapelanggan: String,
    @SerializedName("alamat_pelanggan") val alamatPelanggan: String?,
    @SerializedName("pic_pelanggan") val picPelanggan: String?,
    @SerializedName("nohp_pic_pelanggan") val nohpPicPelanggan: String?,
    @SerializedName("picpenagihan") val picPenagihan: String?,
    @SerializedName("nohppenagihan") val nohpPenagihan: String?,
    @SerializedName("idmmitra") val idmmitra: Long,
    @SerializedName("namamitra") val namamitra: String,
    @SerializedName("alamat_mitra") val alamatMitra: String?,
    @SerializedName("picmitra") val picmitra: String?,
    @SerializedName("nohpmitra") val nohpmitra: String?,
    @SerializedName("idservice") val idservice: Long,
    @SerializedName("namaservice") val namaservice: String,
    @SerializedName("idharga") val idharga: Long,
    @SerializedName("harga") val harga: String?,
    @SerializedName("jumlah_unit") val jumlahUnit: Int,
    @SerializedName("status_semua_selesai") var statusSemuaSelesai: Boolean,
    @SerializedName("waktu_selesai") val waktuSelesai: String?,
    @SerializedName("list_unit") val listUnit: List<UnitData>,
    var isExpanded: Boolean = false,
    var uriPlang: String? = null,
    var uriBast: String? = null,
    var uriPenerima: String? = null
)
