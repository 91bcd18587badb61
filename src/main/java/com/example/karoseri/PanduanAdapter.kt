/*
 * Binds PanduanModel guide entries to item_panduan cards. Whether an entry is open lives in the
 * model's isExpanded, not in the views. Because of that, a recycled holder redraws the right state
 * on every bind. A tap on a header flips the flag and asks the adapter to rebind only that row,
 * and that rebind then shows or hides the text and swaps the arrow.
 */
package com.example.karoseri

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * Shows one card per guide entry; a tap on the header opens or closes its text.
 */
class PanduanAdapter(
    private val listPanduan: List<PanduanModel>
) : RecyclerView.Adapter<PanduanAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layoutHeaderPanduan: LinearLayout = view.findViewById(R.id.layoutHeaderPanduan)
        val tvJudulPanduan: TextView = view.findViewById(R.id.tvJudulPanduan)
        val imgExpandIcon: ImageView = view.findViewById(R.id.imgExpandIcon)
        val layoutDetailPanduan: LinearLayout = view.findViewById(R.id.layoutDetailPanduan)
        val tvIsiPanduan: TextView = view.findViewById(R.id.tvIsiPanduan)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_panduan, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = listPanduan[position]
        holder.tvJudulPanduan.text = item.title
        holder.tvIsiPanduan.text = item.text

        // An open entry shows its text with an up arrow; a closed one hides its text with GONE, so
        // it takes no space, and shows a down arrow.
        if (item.isExpanded) {
            holder.layoutDetailPanduan.visibility = View.VISIBLE
            holder.imgExpandIcon.setImageResource(android.R.drawable.arrow_up_float)
        } else {
            holder.layoutDetailPanduan.visibility = View.GONE
            holder.imgExpandIcon.setImageResource(android.R.drawable.arrow_down_float)
        }

        // The listener is set again on every bind, so it always flips the item currently shown in
        // this holder.
        holder.layoutHeaderPanduan.setOnClickListener {
            item.isExpanded = !item.isExpanded
            // Uses the holder's current position rather than the bind-time position, which can be
            // out of date after other rows change.
            notifyItemChanged(holder.adapterPosition)
        }
    }

    override fun getItemCount(): Int = listPanduan.size
}
