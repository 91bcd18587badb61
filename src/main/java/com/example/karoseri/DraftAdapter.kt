/*
 * Shows DraftModel entries as RecyclerView rows and reports a row's nosj to one of two
 * caller-supplied callbacks: onItemClick when the row itself is tapped, or onDeleteClick when its
 * delete icon is tapped. The adapter keeps a single list reference, and updateData swaps in a new
 * list and redraws every row.
 */
package com.example.karoseri

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class DraftAdapter(
    private var listDraft: List<DraftModel>,
    private val onItemClick: (String) -> Unit,
    private val onDeleteClick: (String) -> Unit
) : RecyclerView.Adapter<DraftAdapter.DraftViewHolder>() {

    /**
     * Declared inner so that bind can reach the adapter's onItemClick and onDeleteClick.
     */
    inner class DraftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Looked up by the id tvAwbDraft, although bind fills it with the NOSJ line.
         */
        val tvSjDraft: TextView = itemView.findViewById(R.id.tvAwbDraft)
        val tvPelangganDraft: TextView = itemView.findViewById(R.id.tvPelangganDraft)
        val tvRuteDraft: TextView = itemView.findViewById(R.id.tvRuteDraft)
        val tvQtyDraft: TextView = itemView.findViewById(R.id.tvQtyDraft)
        val tvInfoFotoDraft: TextView = itemView.findViewById(R.id.tvInfoFotoDraft)
        val btnHapusDraft: ImageView = itemView.findViewById(R.id.btnHapusDraft)

        fun bind(data: DraftModel) {
            tvSjDraft.text = "NOSJ: ${data.nosj}"
            tvPelangganDraft.text = "Pelanggan: ${data.pelanggan}"
            tvRuteDraft.text = "Rute: ${data.rute}"
            tvQtyDraft.text = data.qtyUnit
            tvInfoFotoDraft.text = data.infoFoto

            // Both listeners are set again on every bind, so a recycled row reports the nosj of
            // the item it now shows rather than the item it showed before.
            itemView.setOnClickListener {
                onItemClick(data.nosj)
            }

            btnHapusDraft.setOnClickListener {
                onDeleteClick(data.nosj)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DraftViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_draft, parent, false)

        return DraftViewHolder(view)
    }

    override fun onBindViewHolder(holder: DraftViewHolder, position: Int) {
        holder.bind(listDraft[position])
    }

    override fun getItemCount(): Int {
        return listDraft.size
    }

    fun updateData(newList: List<DraftModel>) {
        listDraft = newList
        // A full refresh is needed because the whole list is swapped without computing a diff, so
        // every visible row is rebound.
        notifyDataSetChanged()
    }
}
