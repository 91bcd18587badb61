/*
 * Binds a list of destination records into expandable cards. Each card shows completion counts,
 * customer and route details, three required photo slots and a nested three-column grid of unit
 * photos. The adapter saves nothing itself: it reads flags and photo URI strings straight from
 * each TujuanData and reports camera taps and save taps back through the two constructor
 * callbacks. Expanded state lives on the data object, so a header tap changes the item and asks
 * RecyclerView to rebind it. The save button is enabled only when all three required photos are
 * set and every unit counts as photographed.
 */
package com.example.karoseri

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.net.toUri
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton

/**
 * onKameraClick gets a type of "PLANG", "BAST" or "PENERIMA" with index -1, or "UNIT_n" with that
 * unit's index n; onSimpanClick gets the item and its adapter position.
 */
class TujuanAdapter(
    private val listTujuan: List<TujuanData>,
    private val onKameraClick: (data: TujuanData, tipe: String, indexUnit: Int) -> Unit,
    private val onSimpanClick: (data: TujuanData, position: Int) -> Unit
) : RecyclerView.Adapter<TujuanAdapter.ViewHolder>() {

    /**
     * View references are looked up once when the card is inflated, so rebinding a recycled card
     * skips findViewById.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layoutHeaderSekolah: LinearLayout = view.findViewById(R.id.layoutHeaderSekolah)
        val tvNamaSekolah: TextView = view.findViewById(R.id.tvNamaSekolah)
        val tvInfoStatusSekolah: TextView = view.findViewById(R.id.tvInfoStatusSekolah)
        val imgStatusSelesai: ImageView = view.findViewById(R.id.imgStatusSelesai)
        val imgToggleExpand: ImageView = view.findViewById(R.id.imgToggleExpand)

        val layoutKontenDetail: LinearLayout = view.findViewById(R.id.layoutKontenDetail)
        val tvDetailKeterangan: TextView = view.findViewById(R.id.tvDetailKeterangan)
        val tvDetailPelanggan: TextView = view.findViewById(R.id.tvDetailPelanggan)
        val tvDetailRute: TextView = view.findViewById(R.id.tvDetailRute)

        val imgFotoPlang: ImageView = view.findViewById(R.id.imgFotoPlang)
        val imgFotoBast: ImageView = view.findViewById(R.id.imgFotoBast)
        val imgFotoPenerima: ImageView = view.findViewById(R.id.imgFotoPenerima)

        val tvLabelFotoUnit: TextView = view.findViewById(R.id.tvLabelFotoUnit)
        val rvFotoUnitSekolah: RecyclerView = view.findViewById(R.id.rvFotoUnitSekolah)
        val btnSimpanTujuan: MaterialButton = view.findViewById(R.id.btnSimpanTujuan)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tujuan_sekolah, parent, false)
        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val item = listTujuan[position]

        holder.tvNamaSekolah.text = item.tujuanNama

        // Ambil hitungan unit yang sudah selesai
        val unitSelesai = item.listUnit.count { it.statusproses == 3 }
        // The count comes from listUnit, but the total is jumlahUnit; with 2 units at status 3 and
        // jumlahUnit 5 this shows "Unit: 2/5 Selesai".
        holder.tvInfoStatusSekolah.text = "Unit: $unitSelesai/${item.jumlahUnit} Selesai"

        // Both branches below reset the icon, tint and header background, because a recycled
        // holder may still carry the other state.
        holder.imgStatusSelesai.visibility = View.VISIBLE

        if (item.statusSemuaSelesai) {
            // Tanda centang hijau untuk yang sudah final
            holder.imgStatusSelesai.setImageResource(android.R.drawable.checkbox_on_background)
            holder.imgStatusSelesai.setColorFilter(Color.parseColor("#4CAF50"))
            holder.layoutHeaderSekolah.setBackgroundColor(Color.parseColor("#E8F5E9")) // Warna hijau pudar
        } else {
            // Belum Final diberi tanda seru merah
            holder.imgStatusSelesai.setImageResource(android.R.drawable.ic_dialog_alert)
            holder.imgStatusSelesai.setColorFilter(Color.parseColor("#F44336"))
            holder.layoutHeaderSekolah.setBackgroundColor(Color.TRANSPARENT)
        }

        holder.tvDetailKeterangan.text = "Alamat Tujuan: ${item.tujuanKeterangan}"
        holder.tvDetailPelanggan.text = "Pelanggan: ${item.noakun} - ${item.namapelanggan}"
        val originStr = item.originKota ?: "-"
        val destinasiStr = item.destinasiKota ?: "-"
        holder.tvDetailRute.text = "$originStr ➔ $destinasiStr"

        if (item.isExpanded) {
            holder.layoutKontenDetail.visibility = View.VISIBLE
            holder.imgToggleExpand.setImageResource(android.R.drawable.arrow_up_float)
        } else {
            holder.layoutKontenDetail.visibility = View.GONE
            holder.imgToggleExpand.setImageResource(android.R.drawable.arrow_down_float)
        }

        // Toggling changes the shared data object, and notifyItemChanged runs onBindViewHolder
        // again, which reads the new flag to show or hide the details.
        holder.layoutHeaderSekolah.setOnClickListener {
            item.isExpanded = !item.isExpanded
            notifyItemChanged(position)
        }

        // A set photo loads from its URI string, otherwise a camera placeholder is shown, so a
        // recycled card never keeps another card's image.
        if (item.uriPlang != null) holder.imgFotoPlang.setImageURI(item.uriPlang!!.toUri()) else holder.imgFotoPlang.setImageResource(android.R.drawable.ic_menu_camera)
        if (item.uriBast != null) holder.imgFotoBast.setImageURI(item.uriBast!!.toUri()) else holder.imgFotoBast.setImageResource(android.R.drawable.ic_menu_camera)
        if (item.uriPenerima != null) holder.imgFotoPenerima.setImageURI(item.uriPenerima!!.toUri()) else holder.imgFotoPenerima.setImageResource(android.R.drawable.ic_menu_camera)

        holder.imgFotoPlang.setOnClickListener { onKameraClick(item, "PLANG", -1) }
        holder.imgFotoBast.setOnClickListener { onKameraClick(item, "BAST", -1) }
        holder.imgFotoPenerima.setOnClickListener { onKameraClick(item, "PENERIMA", -1) }

        // A unit counts as photographed if it has a new photo or is already finished; 1 taken plus
        // 2 at status 3, with jumlahUnit 3, gives 3/3.
        val unitDifoto = item.listUnit.count { it.isTaken || it.statusproses == 3 }
        holder.tvLabelFotoUnit.text = "Foto Unit ($unitDifoto/${item.jumlahUnit})"

        // A new nested adapter is built on every bind, and the tapped unit's index is passed on
        // both as indexUnit and inside the type, such as "UNIT_2" for index 2.
        val unitAdapter = FotoUnitSekolahAdapter(item.listUnit) { indexUnit, _ ->
            onKameraClick(item, "UNIT_$indexUnit", indexUnit)
        }
        holder.rvFotoUnitSekolah.layoutManager = GridLayoutManager(holder.itemView.context, 3)
        holder.rvFotoUnitSekolah.adapter = unitAdapter

        // Sembunyikan tombol bawah jika sudah final semua
        if (item.statusSemuaSelesai) {
            holder.btnSimpanTujuan.visibility = View.GONE
        } else {
            holder.btnSimpanTujuan.visibility = View.VISIBLE

            // Saving needs all three required URIs and unitDifoto exactly equal to jumlahUnit; all
            // three photos with 3 of 4 units disables the button and shows the prompt text.
            val fotoWajibLengkap = item.uriPlang != null && item.uriBast != null && item.uriPenerima != null
            val semuaUnitDifoto = unitDifoto == item.jumlahUnit

            if (fotoWajibLengkap && semuaUnitDifoto) {
                holder.btnSimpanTujuan.isEnabled = true
                holder.btnSimpanTujuan.text = "Update / Kirim Penyerahan"
            } else {
                holder.btnSimpanTujuan.isEnabled = false
                holder.btnSimpanTujuan.text = "Lengkapi Foto Dulu"
            }

            // The save listener is only set here, since the button is hidden for finished items.
            holder.btnSimpanTujuan.setOnClickListener { onSimpanClick(item, position) }
        }
    }

    override fun getItemCount(): Int = listTujuan.size
}
