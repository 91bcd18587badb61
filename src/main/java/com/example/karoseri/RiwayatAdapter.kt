/*
 * Binds history records to item_riwayat rows. Each row shows the number, destination, customer,
 * route, quantity with unit description, and the handover date reformatted for display. The
 * activity swaps the whole list through updateData, and each row's click hands its record back
 * through onItemClick.
 */
package com.example.karoseri

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Replaced wholesale by updateData, never changed item by item.
 */
class RiwayatAdapter(
    private var listRiwayat: List<RiwayatData>,
    private val onItemClick: (RiwayatData) -> Unit // Fungsi ini sebagai pemicu "Lihat Gambar"
) : RecyclerView.Adapter<RiwayatAdapter.RiwayatViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RiwayatViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_riwayat, parent, false)
        return RiwayatViewHolder(view)
    }

    override fun onBindViewHolder(holder: RiwayatViewHolder, position: Int) {
        val riwayat = listRiwayat[position]
        holder.bind(riwayat)
    }

    override fun getItemCount(): Int = listRiwayat.size

    fun updateData(newList: List<RiwayatData>) {
        listRiwayat = newList
        // Redraws every row, since there is no per-item diffing.
        notifyDataSetChanged()
    }

    inner class RiwayatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvSjRiwayat: TextView = itemView.findViewById(R.id.tvSjRiwayat)
        val tvTujuanRiwayat: TextView = itemView.findViewById(R.id.tvTujuanRiwayat)
        val tvPelanggan: TextView = itemView.findViewById(R.id.tvPelanggan)
        val tvRuteRiwayat: TextView = itemView.findViewById(R.id.tvRuteRiwayat)
        val tvQtyUnit: TextView = itemView.findViewById(R.id.tvQtyUnit)
        val tvTglSerah: TextView = itemView.findViewById(R.id.tvTglSerah)

        fun bind(data: RiwayatData) {
            tvSjRiwayat.text = "NOSJ: ${data.nosj}"
            
            tvTujuanRiwayat.text = data.tujuanNama

            tvPelanggan.text = "Pelanggan: ${data.pelanggan}"

            // Format Rute: Origin ➔ Destinasi
            val rute = "${data.originKota ?: "-"} ➔ ${data.destinasiKota ?: "-"}"
            tvRuteRiwayat.text = "Rute: $rute"

            // DATA UNIT DENGAN DESKRIPSI
            val keteranganUnit = "${data.namaunit ?: "Unit"} (${data.deskripsiunit ?: "-"})"
            tvQtyUnit.text = "Jumlah: ${data.qty} ${data.namauom ?: "PCS"} - $keteranganUnit"

            // FORMAT TANGGAL: dd MMM yyyy
            try {
                // Tanggal masuk berformat: yyyy-MM-dd HH:mm:ss
                val sdfInput = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val sdfOutput = SimpleDateFormat("dd MMM yyyy", Locale("id", "ID"))
                val date = sdfInput.parse(data.tanggalSerah)
                tvTglSerah.text = sdfOutput.format(date!!)
            } catch (e: Exception) {
                // Fallback jika tanggal tidak terbaca, gunakan teks asli
                tvTglSerah.text = data.tanggalSerah
            }

            // Listener untuk memicu "Lihat Gambar / Rekap"
            itemView.setOnClickListener {
                onItemClick(data)
            }
        }
    }
}
