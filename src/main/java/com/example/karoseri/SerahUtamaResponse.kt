package com.example.karoseri

// Response setelah Serah Utama berhasil disimpan
data class SerahUtamaResponse(
    val status: Boolean,
    val message: String,
    val idserah: Int
)
