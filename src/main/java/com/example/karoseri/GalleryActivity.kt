/*
 * Shows one transaction's photos: a large zoomable image with a horizontal row of thumbnails
 * underneath. The launching Intent provides an awb label and a list of relative photo paths. Both
 * this screen and the thumbnail adapter build each image URL by putting the server_gambar string
 * resource in front of a path. Tapping a thumbnail calls loadMainImage, which resets the rotation
 * and swaps the main picture. The rotate button turns the main view in 90-degree steps.
 */
package com.example.karoseri

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition
import com.github.chrisbanes.photoview.PhotoView

class GalleryActivity : AppCompatActivity() {

    private lateinit var photoViewMain: PhotoView
    private lateinit var btnBackGallery: ImageView
    private lateinit var btnRotate: ImageView
    private lateinit var tvTitleGallery: TextView
    private lateinit var rvThumbnails: RecyclerView
    private lateinit var progressBarGallery: ProgressBar

    /**
     * Total rotation in degrees applied to the main view. It grows by 90 per tap without wrapping
     * (0, 90, 180, 270, 360…) and goes back to 0 whenever an image loads.
     */
    private var currentRotation = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        photoViewMain = findViewById(R.id.photoViewMain)
        btnBackGallery = findViewById(R.id.btnBackGallery)
        btnRotate = findViewById(R.id.btnRotate)
        tvTitleGallery = findViewById(R.id.tvTitleGallery)
        rvThumbnails = findViewById(R.id.rvThumbnails)
        progressBarGallery = findViewById(R.id.progressBarGallery)

        // Terima data dari Intent
        val awb = intent.getStringExtra("awb") ?: "Unknown AWB"
        // A missing extra becomes an empty list, so the isNotEmpty check below decides whether
        // anything loads.
        val listFotoPath = intent.getStringArrayListExtra("list_foto") ?: arrayListOf()

        tvTitleGallery.text = "Galeri - $awb"

        // Tombol back
        btnBackGallery.setOnClickListener {
            finish()
        }

        // This rotates the view itself, not the bitmap, so the angle lasts only until
        // loadMainImage resets it.
        btnRotate.setOnClickListener {
            currentRotation += 90f
            photoViewMain.rotation = currentRotation
        }

        // With no paths, no adapter is attached and only a toast is shown.
        if (listFotoPath.isNotEmpty()) {
            // Load foto pertama sebagai default
            loadMainImage(listFotoPath[0])

            // Setup RecyclerView untuk thumbnails
            val baseUrl = getString(R.string.server_gambar)
            // The callback only swaps the main image; the adapter tracks the highlighted thumbnail
            // itself.
            val adapter = GalleryThumbnailAdapter(listFotoPath, baseUrl) { fotoPath, position ->
                loadMainImage(fotoPath)
            }
            rvThumbnails.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            rvThumbnails.adapter = adapter
        } else {
            Toast.makeText(this, "Tidak ada foto untuk transaksi ini", Toast.LENGTH_SHORT).show()
        }
    }

    private fun loadMainImage(fotoPath: String) {
        val baseUrl = getString(R.string.server_gambar)
        // Plain concatenation, so the separator between the base and the path must already be in
        // one of them, e.g. base ending in "/" plus "a.jpg".
        val fullUrl = baseUrl + fotoPath
        // The spinner is shown before the request, and both onResourceReady and onLoadFailed hide
        // it.
        progressBarGallery.visibility = View.VISIBLE
        // Resetting here keeps a newly chosen photo from inheriting the previous photo's rotation.
        currentRotation = 0f
        photoViewMain.rotation = currentRotation
        Glide.with(this)
            .load(fullUrl)
            .placeholder(android.R.drawable.ic_menu_gallery)
            .error(android.R.drawable.ic_menu_report_image)
            .into(object : com.bumptech.glide.request.target.CustomTarget<android.graphics.drawable.Drawable>() {
                override fun onResourceReady(resource: android.graphics.drawable.Drawable, transition: Transition<in android.graphics.drawable.Drawable>?) {
                    progressBarGallery.visibility = View.GONE
                    photoViewMain.setImageDrawable(resource)
                }
                // Nothing is kept here to release, because the drawable goes straight to the
                // PhotoView.
                override fun onLoadCleared(placeholder: android.graphics.drawable.Drawable?) {}
                override fun onLoadFailed(errorDrawable: android.graphics.drawable.Drawable?) {
                    progressBarGallery.visibility = View.GONE
                    photoViewMain.setImageDrawable(errorDrawable)
                    Toast.makeText(this@GalleryActivity, "Gagal memuat gambar", Toast.LENGTH_SHORT).show()
                }
            })
    }
}
