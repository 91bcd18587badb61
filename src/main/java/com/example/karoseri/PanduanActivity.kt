/*
 * Shows a static help guide. onCreate fills an in-memory list with fixed title and body pairs and
 * hands that list to PanduanAdapter in a vertical RecyclerView. The texts are hard-coded in
 * Indonesian and cover the dashboard map, handover by delivery note, closing a note, re-taking
 * photos, unit barcode scanning, watermarks, drafts and history. Nothing is fetched or saved, and
 * the back icon only finishes the screen.
 */
package com.example.karoseri

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PanduanActivity : AppCompatActivity() {

    private lateinit var btnBackPanduan: ImageView
    private lateinit var rvPanduan: RecyclerView
    private lateinit var panduanAdapter: PanduanAdapter
    /**
     * Filled once per activity instance; a recreated activity starts with a new empty list, so
     * entries are never duplicated.
     */
    private val listDataPanduan = mutableListOf<PanduanModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_panduan)

        btnBackPanduan = findViewById(R.id.btnBackPanduan)
        rvPanduan = findViewById(R.id.rvPanduan)

        // Finishing here behaves like the system Back button.
        btnBackPanduan.setOnClickListener { finish() }

        // The list is filled before the adapter is built, so the adapter starts with every entry
        // and needs no change notification; items added later would need one.
        siapkanDataPanduan()

        // The adapter receives this same list object.
        panduanAdapter = PanduanAdapter(listDataPanduan)
        rvPanduan.layoutManager = LinearLayoutManager(this)
        rvPanduan.adapter = panduanAdapter
    }

    /**
     * Entries appear in the order they are added. The leading numbers are part of the title
     * strings, so inserting or moving an entry means renumbering the titles by hand.
     */
    private fun siapkanDataPanduan() {
        listDataPanduan.add(
            PanduanModel(
                "1. Dashboard & Maps Lokasi",
                "Saat pertama kali login, pastikan Anda memberikan izin akses Lokasi (GPS). Peta di halaman Dashboard akan menunjukkan posisi Anda saat ini. Posisi ini sangat penting untuk memberikan watermark koordinat otomatis pada setiap foto yang Anda ambil."
            )
        )
        // Steps inside a body are numbered lines joined with \n, so both the numbering and the
        // line breaks live in the strings themselves.
        listDataPanduan.add(
            PanduanModel(
                "2. Cara Penyerahan Unit (Surat Jalan / NOSJ)",
                "1. Buka menu Penyerahan di halaman utama.\n" +
                        "2. Ketik manual atau Scan QR Code Surat Jalan (NOSJ).\n" +
                        "3. Akan muncul daftar lokasi Tujuan (Sekolah/Instansi). Klik pada salah satu nama Tujuan untuk membuka form fotonya.\n" +
                        "4. Ambil 3 Foto Wajib (Plang, BAST, Penerima).\n" +
                        "5. Lanjut ambil Foto Unit (Wajib scan barcode seri unit).\n" +
                        "6. Jika foto untuk tujuan tersebut sudah lengkap, klik tombol 'Kirim Penyerahan Tujuan Ini'. Tujuan akan berubah menjadi Ceklis Hijau.\n" +
                        "7. Ulangi langkah di atas untuk semua Tujuan di dalam Surat Jalan tersebut."
            )
        )
        // Describes closing a delivery note once every destination is complete, and warns that a
        // closed note can no longer be edited.
        listDataPanduan.add(
            PanduanModel(
                "3. Menyelesaikan / Menutup Surat Jalan",
                "Jika SEMUA Tujuan (Sekolah/Instansi) di dalam Surat Jalan sudah berstatus Ceklis Hijau, tombol 'Selesaikan Surat Jalan Ini' di paling bawah layar akan menyala.\n\n" +
                        "Klik tombol tersebut untuk menutup pekerjaan. Perhatian: Surat Jalan yang sudah diselesaikan TIDAK BISA diedit lagi."
            )
        )
        // Covers replacing a photo for a destination already sent, as long as its note is still
        // open.
        listDataPanduan.add(
            PanduanModel(
                "4. Edit / Foto Ulang (Sebelum SJ Ditutup)",
                "Jika Anda sudah berhasil mengirim data ke satu Tujuan (sudah Ceklis Hijau), namun ternyata ada foto yang buram atau salah, Anda tetap BISA mengeditnya.\n\n" +
                        "Caranya: Klik foto yang salah tersebut, pilih 'Ya, Edit Foto', ambil foto yang baru, lalu klik tombol 'Update / Kirim Penyerahan' agar data di server ikut diperbarui."
            )
        )
        // Bullets here are plain "-" prefixes inside the text; a blank line after the heading
        // sentence comes from the double \n.
        listDataPanduan.add(
            PanduanModel(
                "5. Aturan Khusus Scan Barcode Unit",
                "Setiap Foto Unit memiliki sistem keamanan validasi barcode:\n\n" +
                        "- Saat kamera terbuka, kamera akan mencari barcode dan tombol jepret berwarna ABU-ABU (Tidak bisa diklik).\n" +
                        "- Arahkan kamera ke barcode unit. Jika valid (terdaftar di Surat Jalan), akan terdengar bunyi 'BEEP' dan tombol jepret berubah menjadi HIJAU (Siap foto).\n" +
                        "- Setiap unit harus discan dengan barcode yang berbeda (Tidak boleh duplikat/ganda).\n" +
                        "- Jika stiker barcode rusak, klik ikon 'Pensil' di bagian atas layar kamera untuk mengetik nomor seri secara manual."
            )
        )
        // Lists the details stamped onto each photo, with the serial number added only for unit
        // photos.
        listDataPanduan.add(
            PanduanModel(
                "6. Fitur Watermark Foto Otomatis",
                "Setiap foto yang diambil akan secara otomatis dilukis dengan informasi: Nomor NOSJ, Nama Tujuan, Nama Petugas, Waktu (Jam & Tanggal), Titik Koordinat GPS, dan Alamat Lokasi secara presisi. Khusus untuk Foto Unit, Nomor Serial Barcode juga akan ikut tercetak pada foto."
            )
        )
        // Explains automatic drafts grouped by delivery note number and resuming them from the
        // Draft menu.
        listDataPanduan.add(
            PanduanModel(
                "7. Menyimpan Pekerjaan (Menu Draft)",
                "Pekerjaan yang belum selesai (Draft) akan disimpan secara otomatis setiap kali Anda selesai mengambil foto.\n\n" +
                        "Draft ini berjenjang berdasarkan Nomor Surat Jalan. Jika aplikasi tertutup atau Anda pindah ke Surat Jalan lain, Anda bisa melanjutkan sisa pekerjaan yang belum terkirim via menu 'Draft'."
            )
        )
        // Describes the history list, its date filter and the gallery's pinch zoom and rotate
        // controls.
        listDataPanduan.add(
            PanduanModel(
                "8. Riwayat & Galeri Layar Penuh",
                "Buka menu 'Riwayat' untuk melihat daftar tujuan yang sudah berhasil diserahkan. Anda bisa memfilter berdasarkan tanggal.\n\n" +
                        "Klik salah satu data riwayat untuk membuka Galeri. Di dalam galeri, Anda dapat:\n" +
                        "- Mencubit layar (Pinch) untuk memperbesar foto (Zoom).\n" +
                        "- Menekan ikon panah melingkar di atas untuk memutar gambar 90 derajat."
            )
        )
    }
}
