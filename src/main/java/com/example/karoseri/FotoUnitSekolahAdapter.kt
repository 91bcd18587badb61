/*
 * Renders a list of UnitData as numbered photo tiles. Each tile shows the stored image or a camera
 * icon, and a checkmark for finished units. A tap reports both the tile's position and its item.
 */
package com.example.karoseri

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class FotoUnitSekolahAdapter(
    private val listUnit: List<UnitData>,
    private val onUnitClick: (Int, UnitData) -> Unit
) : RecyclerView.Adapter<FotoUnitSekolahAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imgFotoItem: ImageView = view.findViewById(R.id.imgFotoItem)
        val tvLabelFotoItem: TextView = view.findViewById(R.id.tvLabelFotoItem)
        val imgCeklis: ImageView = view.findViewById(R.id.imgCeklis)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_foto_unit, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = listUnit[position]

        // Label berupa nama unit diikuti nomor urut (mulai dari 1)
        holder.tvLabelFotoItem.text = "${item.namaunit ?: "Unit"} ${position + 1}"

        // Tampilkan gambar jika sudah ada foto yang diambil
        if (item.imageUri != null) {
            // imageUri is held as a String and is parsed again on each bind.
            holder.imgFotoItem.setImageURI(Uri.parse(item.imageUri))

            // Tampilkan centang hanya jika statusproses bernilai 3
            if (item.statusproses == 3) {
                // The checkmark requires both a photo and status 3, so a unit with status 3 but no
                // image shows no checkmark.
                holder.imgCeklis.visibility = View.VISIBLE
            } else {
                holder.imgCeklis.visibility = View.GONE
            }
        } else {
            // Both the image and the checkmark are reset here because a recycled holder still
            // shows the previous row's photo and checkmark.
            holder.imgFotoItem.setImageResource(android.R.drawable.ic_menu_camera)
            holder.imgCeklis.visibility = View.GONE
        }

        // Event klik pada item
        holder.itemView.setOnClickListener {
            // The position is captured at bind time and is reported as it was then.
            onUnitClick(position, item)
        }
    }

    override fun getItemCount(): Int = listUnit.size
}
