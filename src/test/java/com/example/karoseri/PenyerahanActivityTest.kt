/*
 * Drives PenyerahanActivity end to end against the backend the Backend rule starts: looking up a
 * NOSJ, resuming a saved draft, taking photos through CameraCaptureActivity, handing over a
 * destination and closing the note. Each test logs in first and fixes the phone's last known
 * position. Helpers type and look up a NOSJ, read the draft the screen keeps in shared
 * preferences, and play the camera by delivering its result back. Tests that need earlier progress
 * write a draft before the screen opens, and some change the server's state directly through
 * ApiClient. Waiting relies on idleUntil, since the answers are handled on the main looper.
 */
package com.example.karoseri

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.google.zxing.client.android.Intents
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLinux
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileDescriptor
import java.util.Locale

private const val NOSJ = "SJ-2026-001"
/**
 * Key of this note's draft for the logged-in user, here "draft_sj_12345678_SJ-2026-001"; the tests
 * seed and read the screen's progress through it.
 */
private const val DRAFT = "draft_sj_${USER}_$NOSJ"

/** Robolectric's libcore has no dup(), which the framework's ExifInterface calls to read a photo's orientation. */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
class LinuxWithDup : ShadowLinux() {
    /**
     * Hands back the descriptor it was given instead of a new one, so the photo is read through
     * the same open file.
     */
    @Implementation fun dup(fd: FileDescriptor): FileDescriptor = fd
}

/** Geocodes each position to its own coordinates and keeps the positions asked. */
@Implements(Geocoder::class)
class PositionGeocoder {
    /**
     * Kept in the companion so it outlives the geocoder objects the screen creates; it also lives
     * across tests, so a test clears it before use.
     */
    companion object { val asked = mutableListOf<Pair<Double, Double>>() }

    /**
     * Ignores maxResults and gives exactly one address whose first line is the position itself,
     * for example "-7.45, 112.71", after recording the pair in the order asked.
     */
    @Implementation fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> {
        asked += latitude to longitude
        return listOf(Address(Locale.US).apply { setAddressLine(0, "$latitude, $longitude") })
    }
}

/**
 * The LinuxWithDup shadow applies to every test here; NATIVE graphics mode makes bitmap decoding
 * and drawing produce real pixels for the photo tests.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [LinuxWithDup::class])
class PenyerahanActivityTest {
    /**
     * A new backend process per test, so server state from one test does not reach the next.
     */
    @get:Rule val backend = Backend()
    private lateinit var token: String
    private val api get() = ApiClient.getInstance()

    /**
     * Order matters: the FileProvider cache is cleared and the session is stored before any screen
     * opens. Location permission and a last known position at -7.45, 112.71 are also in place
     * before the first photo is geocoded.
     */
    @Before fun setUp() {
        prepareHost()
        token = login()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        placeAt(-7.45, 112.71)
    }

    /** Makes [lat], [lon] the phone's last known position. */
    private fun placeAt(lat: Double, lon: Double) =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)).setLastKnownLocation(
            LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lon; time = System.currentTimeMillis() })

    /**
     * setup() takes the activity through create, start and resume, so the screen's start-up work
     * has already begun when a test gets it.
     */
    private fun open(): PenyerahanActivity = Robolectric.buildActivity(PenyerahanActivity::class.java).setup().get()

    private fun PenyerahanActivity.list() = findViewById<RecyclerView>(R.id.rvTujuanSuratJalan)

    private fun PenyerahanActivity.row(i: Int) = list().row(i)

    /**
     * Gives the titles of every row in order; a list without an adapter counts as zero rows and
     * gives an empty list.
     */
    private fun PenyerahanActivity.names() =
        (0 until (list().adapter?.itemCount ?: 0)).map { row(it).findViewById<TextView>(R.id.tvNamaSekolah).text.toString() }

    /** Types [nosj], presses Cari and waits for the answer. */
    private fun PenyerahanActivity.cari(nosj: String) {
        findViewById<TextInputEditText>(R.id.etAwb).setText(nosj)
        val cari = findViewById<View>(R.id.btnCariAwb)
        cari.performClick()
        // Polls the main looper until Cari is enabled, so the lookup's outcome has been shown
        // before the test reads the list or dialogs.
        idleUntil { cari.isEnabled }
    }

    private fun View.send() = findViewById<MaterialButton>(R.id.btnSimpanTujuan)

    /**
     * Parses the saved draft in the shape seedDraft writes it: one TujuanData per destination, in
     * list order.
     */
    private fun draft() = Gson().fromJson(prefs().getString(DRAFT, null), Array<TujuanData>::class.java)

    /** Plays the camera the screen opened: captures and hands the photo back. Gives the camera's result. */
    private fun PenyerahanActivity.shoot(): Intent {
        // Takes the camera request the screen started and removes it from the queue, so a later
        // shoot() gets the next one.
        val request = shadowOf(this).nextStartedActivityForResult.intent
        // Starts CameraCaptureActivity with that very intent, so it receives the screen's extras
        // such as the target and any known barcode.
        val camera = Robolectric.buildActivity(CameraCaptureActivity::class.java, request).setup().get()
        idle()
        camera.findViewById<View>(R.id.btnCapture).performClick()
        // Lets the capture finish before its result is read.
        idle()
        val result = shadowOf(camera).resultIntent
        // Delivers the camera's result to the screen with RESULT_OK; the returned intent lets
        // callers check what the camera handed back.
        shadowOf(this).receiveResult(request, Activity.RESULT_OK, result)
        return result
    }

    /** Saves a draft of the note as an earlier session would, with every photo of destination [i] taken. */
    private fun seedDraft(i: Int) {
        // Each photo is a real JPEG written into the cache dir and given as a file URI string.
        val photo = { name: String -> Uri.fromFile(jpegFile("$name.jpg")).toString() }
        // Starts from the server's own list for the note, so the seeded draft has the same
        // destinations and units in the same order.
        val tujuan = api.checkSj(token, SjRequest(NOSJ)).execute().body()!!.data!!
        tujuan[i].apply {
            uriPlang = photo("plang"); uriBast = photo("bast"); uriPenerima = photo("penerima")
            // Every unit is marked taken, with a barcode of KRS plus its idorder; unit 1001 gets
            // KRS-1001, which the hand-over test later expects on the server.
            listUnit.forEach { it.imageUri = photo("unit${it.idorder}"); it.isTaken = true; it.barcode = "KRS-${it.idorder}" }
        }
        // commit() writes at once, so the screen opened next already finds the draft.
        prefs().edit().putString(DRAFT, Gson().toJson(tujuan)).commit()
    }

    /** The unit photos the backend keeps for the first destination's hand-over. */
    private fun unitPhotos() = api.getRiwayat(token, "2000-01-01", "2100-01-01").execute().body()!!.data
        .single { it.tujuanNama == "SMK Negeri 2 Sidoarjo" }.fotoUnit

    /**
     * A second lookup while a note is shown asks before switching. The negative button keeps the
     * first note and its two rows; the positive one loads the other note's single destination.
     */
    @Test fun lookupListsTheDestinationsAndAsksBeforeSwitching() {
        val screen = open()
        screen.cari(NOSJ)
        assertEquals(listOf("SMK Negeri 2 Sidoarjo", "SMA Negeri 1 Gresik"), screen.names())
        // The first destination has two units, and none is handed over yet.
        assertEquals("Unit: 0/2 Selesai", screen.row(0).findViewById<TextView>(R.id.tvInfoStatusSekolah).text.toString())

        screen.cari("SJ-2026-002")
        var ask = latestDialog() as AlertDialog
        assertEquals("Pindah Surat Jalan", ask.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(NOSJ, screen.findViewById<TextView>(R.id.etAwb).text.toString())
        assertEquals(2, screen.names().size)

        screen.cari("SJ-2026-002")
        ask = latestDialog() as AlertDialog
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { screen.names() == listOf("SMP Negeri 3 Malang") }
    }

    /**
     * An empty field is flagged on the field itself. An unknown NOSJ gives an info dialog and
     * leaves the list empty.
     */
    @Test fun emptyOrUnknownNosjFindsNothing() {
        val screen = open()
        screen.cari("")
        assertEquals("NOSJ tidak boleh kosong", screen.findViewById<TextView>(R.id.etAwb).error)
        screen.cari("SJ-0000")
        assertEquals("Surat Jalan SJ-0000 tidak ditemukan", latestDialog()!!.text(R.id.txtInfo))
        assertEquals(emptyList<String>(), screen.names())
    }

    /**
     * The scan button starts CustomScannerActivity for a result. The code in the result's
     * Intents.Scan.RESULT extra is put into the field and looked up like a typed one.
     */
    @Test fun scannedQrCodeIsLookedUp() {
        val screen = open()
        screen.findViewById<View>(R.id.btnScanQr).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(CustomScannerActivity::class.java.name, request.component!!.className)
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, "SJ-2026-002"))
        idleUntil { screen.names() == listOf("SMP Negeri 3 Malang") }
        assertEquals("SJ-2026-002", screen.findViewById<TextView>(R.id.etAwb).text.toString())
    }

    /**
     * Looking up a NOSJ that has a draft keeps the draft's photos instead of replacing them with
     * the server's data. A screen opened later resumes the last NOSJ by itself.
     */
    @Test fun draftIsMergedAndTheLastNosjResumes() {
        seedDraft(0)
        val plang = draft()[0].uriPlang
        open().cari(NOSJ)
        assertEquals(plang, draft()[0].uriPlang)

        val again = open()
        assertEquals("Melanjutkan Draft NOSJ: $NOSJ", latestDialog()!!.text(R.id.txtInfo))
        idleUntil { again.names().size == 2 }
        assertEquals(NOSJ, again.findViewById<TextView>(R.id.etAwb).text.toString())
        val row = again.row(0)
        // Both unit photos come from the draft, so the send button offers an update and is
        // enabled.
        assertEquals("Foto Unit (2/2)", row.findViewById<TextView>(R.id.tvLabelFotoUnit).text.toString())
        assertEquals("Update / Kirim Penyerahan", row.send().text.toString())
        assertTrue(row.send().isEnabled)
    }

    @Test fun plangPhotoIsWatermarkedIntoANewFile() {
        val screen = open()
        screen.cari(NOSJ)
        val slot = screen.row(0).findViewById<ImageView>(R.id.imgFotoPlang)
        assertEquals(android.R.drawable.ic_menu_camera, shadowOf(slot.drawable).createdFromResId)
        slot.performClick()
        // peek leaves the request queued, so shoot() can still take it.
        val request = shadowOf(screen).peekNextStartedActivityForResult().intent
        assertEquals(CameraCaptureActivity::class.java.name, request.component!!.className)
        assertEquals("PLANG", request.getStringExtra("EXTRA_TARGET"))
        val captured = screen.shoot().getStringExtra("EXTRA_PHOTO_URI")

        // The stored photo is a new file in the external Pictures dir: its URI differs from the
        // captured one, and its file is not empty.
        idleUntil { draft()[0].uriPlang != null }
        val uri = Uri.parse(draft()[0].uriPlang)
        assertNotEquals(captured, uri.toString())
        assertTrue(File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.lastPathSegment!!).length() > 0)
        val row = screen.row(0)
        assertNotEquals(android.R.drawable.ic_menu_camera, shadowOf(row.findViewById<ImageView>(R.id.imgFotoPlang).drawable).createdFromResId)
        // Only the sign photo is taken and 0 of 2 unit photos are, so the send button still shows
        // its incomplete label.
        assertEquals("Foto Unit (0/2)", row.findViewById<TextView>(R.id.tvLabelFotoUnit).text.toString())
        assertEquals("Lengkapi Foto Dulu", row.send().text.toString())
    }

    /**
     * PositionGeocoder is added for this test only, on top of the class's shadows.
     */
    @Test @Config(shadows = [PositionGeocoder::class])
    fun aPhotoAtAnotherPositionGetsThatPositionsAddress() {
        // The list is shared static state, so it is emptied before the screen geocodes anything.
        PositionGeocoder.asked.clear()
        val screen = open()
        screen.cari(NOSJ)
        screen.row(0).findViewById<View>(R.id.imgFotoPlang).performClick()
        screen.shoot()
        idleUntil { draft()[0].uriPlang != null }
        // Moving the phone between the two photos checks that the second photo is geocoded at the
        // new position rather than the first one. The asked list must read (-7.45, 112.71) and
        // then (-7.98, 112.63).
        placeAt(-7.98, 112.63)
        screen.row(0).findViewById<View>(R.id.imgFotoBast).performClick()
        screen.shoot()
        idleUntil { draft()[0].uriBast != null }
        assertEquals(listOf(-7.45 to 112.71, -7.98 to 112.63), PositionGeocoder.asked)
    }

    /**
     * With every photo seeded, one send hands over the first destination and all its units. The
     * server then marks only that destination done, with each unit at statusproses 3 and carrying
     * the draft's barcodes, and the draft and the row match it.
     */
    @Test fun sendingADestinationRecordsTheHandOver() {
        seedDraft(0)
        val screen = open()
        screen.cari(NOSJ)
        screen.row(0).send().performClick()
        // The draft's done flag is taken as the end of the send before the server is queried.
        idleUntil { draft()[0].statusSemuaSelesai }

        val server = api.checkSj(token, SjRequest(NOSJ)).execute().body()!!.data!!
        assertTrue(server[0].statusSemuaSelesai)
        assertFalse(server[1].statusSemuaSelesai)
        assertEquals(listOf(3, 3), server[0].listUnit.map { it.statusproses })
        assertEquals(listOf("KRS-1001", "KRS-1002"), server[0].listUnit.map { it.barcode })
        assertEquals(listOf(3, 3), draft()[0].listUnit.map { it.statusproses })
        val row = screen.row(0)
        assertEquals("Unit: 2/2 Selesai", row.findViewById<TextView>(R.id.tvInfoStatusSekolah).text.toString())
        // A finished destination hides its send button.
        assertEquals(View.GONE, row.send().visibility)
    }

    /**
     * The server refuses the send because the note is already closed. The screen shows the
     * server's message in a toast, closes its dialog and leaves the draft not done.
     */
    @Test fun handOverRefusedByTheServerStopsWithItsMessage() {
        seedDraft(0)
        val screen = open()
        screen.cari(NOSJ)
        // meanwhile another phone hands over both destinations and closes the note
        handOver(token)
        // The second destination is handed over too, with position 0, 0, and the close must
        // succeed for the case to hold.
        api.simpanSerahUtama(token, field(NOSJ), field("SMA Negeri 1 Gresik"), field("0"), field("0"),
            part("fotoplang"), part("fotobast"), part("fotopenerima")).execute()
        assertTrue(api.tutupSuratJalan(token, TutupSjRequest(NOSJ)).execute().body()!!.status)

        screen.row(0).send().performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Surat Jalan tidak ditemukan atau sudah ditutup", ShadowToast.getTextOfLatestToast())
        assertFalse(latestDialog()!!.isShowing)
        assertFalse(draft()[0].statusSemuaSelesai)
    }

    /**
     * Units are sent one after another, and a refused unit stops the rest. A later send skips the
     * unit already on the server, which keeps its first photo.
     */
    @Test fun refusedUnitStopsTheChainAndAResendSendsOnlyTheRest() {
        seedDraft(0)
        // the second unit's photo file came out empty: the backend refuses a unit without a photo
        File(Uri.parse(draft()[0].listUnit[1].imageUri).path!!).writeBytes(ByteArray(0))
        val screen = open()
        screen.cari(NOSJ)
        screen.row(0).send().performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Gagal Unit: Bad Request", ShadowToast.getTextOfLatestToast())
        val accepted = unitPhotos()
        // Only the first unit reached the server before the refusal.
        assertEquals(1, accepted.size)

        // retake the second unit's photo: its barcode is known, so the camera locks it at once
        screen.row(0).findViewById<View>(R.id.layoutHeaderSekolah).performClick()
        // The header click opens the destination's unit list; row 1 there is the second unit.
        screen.row(0).findViewById<RecyclerView>(R.id.rvFotoUnitSekolah).row(1).performClick()
        assertEquals("KRS-1002", screen.shoot().getStringExtra("EXTRA_BARCODE"))
        // The retaken photo replaces the draft's file URI with a content URI.
        idleUntil { draft()[0].listUnit[1].imageUri!!.startsWith("content:") }

        screen.row(0).send().performClick()
        idleUntil { draft()[0].statusSemuaSelesai }
        val after = unitPhotos()
        assertEquals(2, after.size)
        // The first stored photo is unchanged while the count went from 1 to 2, so the resend
        // added only the second unit.
        assertEquals(accepted[0], after[0])
    }

    /**
     * handOver finishes the first destination through the API. Sending the seeded second
     * destination then leaves every destination done and enables the close button.
     */
    @Test fun closingTheNoteOnceEveryDestinationIsDone() {
        handOver(token)
        seedDraft(1)
        val screen = open()
        screen.cari(NOSJ)
        val selesai = screen.findViewById<View>(R.id.btnSelesaiSj)
        // Disabled while the second destination is still open.
        assertFalse(selesai.isEnabled)
        screen.row(1).send().performClick()
        idleUntil { selesai.isEnabled }

        selesai.performClick()
        val confirm = latestDialog() as AlertDialog
        assertEquals("Ya, Selesaikan", confirm.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { latestDialog()?.findViewById<TextView>(R.id.txtInfo) != null }
        assertEquals("Surat Jalan berhasil ditutup.", latestDialog()!!.text(R.id.txtInfo))
        // Closing removes both the note's draft and the user's last-active key, here
        // last_active_sj_12345678.
        assertFalse(prefs().contains(DRAFT))
        assertFalse(prefs().contains("last_active_sj_$USER"))
        // A lookup of the closed note then gets the server's closed message.
        assertEquals("Surat Jalan $NOSJ sudah ditutup", api.checkSj(token, SjRequest(NOSJ)).execute().body()!!.message)
    }
}
