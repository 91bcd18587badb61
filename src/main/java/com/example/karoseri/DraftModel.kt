/*
 * One draft row's display values, all held as text.
 */
package com.example.karoseri

data class DraftModel(
    val nosj: String,
    val pelanggan: String,
    val rute: String,
    val qtyUnit: String,
    val infoFoto: String
)
