/*
 * Shows relative photo paths as thumbnails, each loaded from baseUrl plus its path. One item
 * counts as selected and has its overlay hidden; every other item keeps its overlay visible. A
 * click moves the selection, refreshes the old and new items, then passes the path and position to
 * the caller.
 */
package com.example.karoseri

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class GalleryThumbnailAdapter(
    private val listFotoPath: List<String>,
    private val baseUrl: String,
    private val onThumbnailClick: (String, Int) -> Unit
) : RecyclerView.Adapter<GalleryThumbnailAdapter.ThumbnailViewHolder>() {

    /**
     * Starts at 0, matching the first photo the activity shows when it opens.
     */
    private var selectedIndex = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_thumbnail, parent, false)
        return ThumbnailViewHolder(view)
    }

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        holder.bind(listFotoPath[position], position)
    }

    override fun getItemCount(): Int = listFotoPath.size

    inner class ThumbnailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imgThumbnail: ImageView = itemView.findViewById(R.id.imgThumbnail)
        val viewOverlay: View = itemView.findViewById(R.id.viewOverlay)

        fun bind(fotoPath: String, position: Int) {
            val fullUrl = baseUrl + fotoPath
            Glide.with(itemView.context)
                .load(fullUrl)
                .placeholder(android.R.drawable.ic_menu_gallery)
                .centerCrop()
                .into(imgThumbnail)

            // Atur overlay visibility
            if (position == selectedIndex) {
                // Both branches set the visibility, because recycled views may still carry the
                // other state.
                viewOverlay.visibility = View.GONE
            } else {
                viewOverlay.visibility = View.VISIBLE
            }

            itemView.setOnClickListener {
                val previousIndex = selectedIndex
                selectedIndex = position
                // Both positions are rebound so only the new item lacks the overlay. For example,
                // moving from 0 to 3 refreshes items 0 and 3.
                notifyItemChanged(previousIndex)
                notifyItemChanged(selectedIndex)
                onThumbnailClick(fotoPath, position)
            }
        }
    }
}
