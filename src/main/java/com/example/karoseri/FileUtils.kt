/*
 * Copies the content behind a Uri into a new temporary .jpg file in the app cache and returns it,
 * so callers can work with a plain File.
 */
package com.example.karoseri

import android.content.ContentResolver
import android.content.Context
import android.net.Uri

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

object FileUtils {
    fun uriToFile(selectedImg: Uri, context: Context): File {
        val contentResolver: ContentResolver = context.contentResolver
        // Each call creates a file with a unique name.
        val myFile = File.createTempFile("temp_img", ".jpg", context.cacheDir)

        val inputStream = contentResolver.openInputStream(selectedImg) as InputStream
        val outputStream = FileOutputStream(myFile)

        val buf = ByteArray(1024)
        var len: Int
        // Copies 1024 bytes at a time, and read returns -1 at end of stream, which ends the loop.
        while (inputStream.read(buf).also { len = it } > 0) {
            outputStream.write(buf, 0, len)
        }
        outputStream.close()
        inputStream.close()
        return myFile
    }
}
