/*
 * Shows one of three notification dialogs. The layouts share the ids txtheader, txtInfo and
 * btnAksiDialog. Each public method picks a layout and hands off to tampilkan. tampilkan puts that
 * layout in a Dialog with a transparent, full-width window, fills in the texts, and wires the
 * button.
 */
package com.example.karoseri

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

/**
 * Custom notification dialogs: info, error (danger) and success, each on its own layout.
 */
class Pesan(private val context: Context) {

    fun tampilinfo(pesan: String?, buttonText: String) {
        tampilkan(R.layout.dialog_info, null, pesan, buttonText) {}
    }

    fun tampilerror(pesan: String, buttonText: String) {
        tampilkan(R.layout.dialog_danger, null, pesan, buttonText) {}
    }

    /**
     * onConfirm runs after the dialog is closed with its button.
     */
    fun tampilsukses(judul: String, pesan: String, buttonText: String, onConfirm: () -> Unit = {}) {
        tampilkan(R.layout.dialog_sukses, judul, pesan, buttonText, onConfirm)
    }

    private fun tampilkan(layout: Int, judul: String?, pesan: String?, buttonText: String, onConfirm: () -> Unit) {
        val dialog = Dialog(context)
        dialog.setContentView(layout)
        // The dialog cannot be cancelled, so the button is the only way to close it, and onConfirm
        // runs on every close.
        dialog.setCancelable(false)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Only the success dialog passes a title; info and error keep the header text from their
        // layout.
        if (judul != null) dialog.findViewById<TextView>(R.id.txtheader).text = judul
        dialog.findViewById<TextView>(R.id.txtInfo).text = pesan
        val btnAksi = dialog.findViewById<Button>(R.id.btnAksiDialog)
        btnAksi.text = buttonText
        btnAksi.setOnClickListener {
            // The dialog is dismissed before the callback runs, so a callback that opens another
            // screen leaves no dialog behind.
            dialog.dismiss()
            onConfirm()
        }
        dialog.show()
    }
}
