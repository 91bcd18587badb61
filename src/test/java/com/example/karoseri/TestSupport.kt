package com.example.karoseri

import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The backend stand-in of stubs/backend, as a rule: started fresh for each test so that its state is new. */
class Backend : ExternalResource() {
    private lateinit var process: Process

    override fun before() {
        process = ProcessBuilder("python3", "stubs/backend/server.py", "--port", "8089", "--files", "target/backend-files")
            .redirectErrorStream(true).start()
        val line = process.inputStream.bufferedReader().readLine()
        if (line != "ready") fail("backend stand-in did not start: $line")
    }

    /** Runs [block] with the backend stopped, so that the answers to what it sends arrive only afterwards. */
    fun holding(block: () -> Unit) {
        signal("STOP")
        try { block() } finally { signal("CONT") }
    }

    private fun signal(name: String) = ProcessBuilder("sh", "-c", "kill -$name ${process.pid()}").start().waitFor()

    override fun after() {
        process.destroy()
        process.waitFor()
    }
}

const val USER = "12345678"
const val PASSWORD = "rahasia1"

/** Runs the main looper until [cond] holds: Retrofit's answers arrive there from OkHttp's threads. */
fun idleUntil(timeoutMs: Long = 10000, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) fail("timed out")
        Thread.sleep(20)
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** FileProvider keeps the roots of the first test's files dir in a static cache, which would refuse later tests' files. */
fun prepareHost() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("OkgasbroPrefs", Context.MODE_PRIVATE)

/** Logs in through the API and keeps the session the way LoginActivity does. */
fun login(user: String = USER, password: String = PASSWORD): String {
    val body = ApiClient.getInstance().loginUser(LoginRequest(user, password)).execute().body()!!
    prefs().edit().putString("auth_token", body.token).putString("user_idpengguna", user)
        .putString("user_nama", body.data!!.nama).commit()
    return "Bearer ${body.token}"
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

fun Dialog.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** A small real JPEG in the cache dir, as a picked or captured picture. */
fun jpegFile(name: String = "foto.jpg"): File {
    val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
    ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file)
    return file
}

/** A text part and a photo part of a multipart upload, as the screens send them. */
fun field(value: String) = value.toRequestBody(MultipartBody.FORM)

fun part(name: String) =
    MultipartBody.Part.createFormData(name, "$name.jpg", jpegFile("$name.jpg").asRequestBody(MultipartBody.FORM))

/** Hands over the first destination of SJ-2026-001 and its first unit through the API, as the screen would. */
fun handOver(token: String) {
    val api = ApiClient.getInstance()
    val tujuan = "SMK Negeri 2 Sidoarjo"
    assertTrue(api.simpanSerahUtama(token, field("SJ-2026-001"), field(tujuan), field("-7.4"), field("112.7"),
        part("fotoplang"), part("fotobast"), part("fotopenerima")).execute().body()!!.status)
    assertTrue(api.uploadFotoUnit(token, field("1001"), field("1"), field("KRS-1001"), part("fotounit")).execute().body()!!.status)
}

/** Lays the list out and gives row [position]'s view. */
fun RecyclerView.row(position: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST))
    layout(0, 0, 1080, measuredHeight)
    return findViewHolderForAdapterPosition(position)!!.itemView
}
