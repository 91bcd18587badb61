/*
 * Runs a back-camera screen that takes one photo and, for most targets, first needs a barcode that
 * the server accepts. onCreate reads the intent extras and picks a mode, and startCamera binds a
 * preview and photo capture, plus frame analysis for barcode targets. Each analysed frame goes to
 * processImageProxy, which passes the first barcode it finds to validasiBarcodeKeAPI, and typed
 * input from the manual dialog takes the same path. The flags isHunting, isApiChecking and
 * lockedBarcodeText are shared state that decides whether frames are scanned and whether capture
 * is allowed. takePhoto saves the image to a file, returns its URI together with the target and
 * the locked barcode, and closes the screen.
 */
package com.example.karoseri

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Environment
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.OptIn
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.google.zxing.client.android.BeepManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Result contract: the caller sends EXTRA_TARGET, an optional EXTRA_EXISTING_BARCODE and
 * EXTRA_USED_BARCODES, and gets back EXTRA_PHOTO_URI, EXTRA_TARGET and EXTRA_BARCODE with
 * RESULT_OK.
 */
class CameraCaptureActivity : AppCompatActivity() {

    private lateinit var viewFinder: PreviewView
    private lateinit var btnCloseCamera: ImageView
    private lateinit var btnFlashlight: ImageView
    private lateinit var btnManualBarcode: ImageView
    private lateinit var tvBarcodeResult: TextView
    private lateinit var layoutBarcodeInfo: LinearLayout
    private lateinit var btnResetBarcode: LinearLayout
    private lateinit var btnCapture: FloatingActionButton

    /**
     * Stays null until the camera provider listener in startCamera runs, so takePhoto does nothing
     * if it is tapped before then.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Set only after a successful bind, so toggleFlashlight does nothing until the camera is
     * bound.
     */
    private var camera: Camera? = null
    private var isTorchOn = false
    /**
     * Empty when the extra is missing, and an empty target takes the barcode-scanning branch.
     */
    private var currentTarget: String = ""
    private lateinit var cameraExecutor: ExecutorService

    /**
     * A non-null value means a barcode has been accepted, either passed in by the caller or
     * validated by the server; it is returned as EXTRA_BARCODE.
     */
    private var lockedBarcodeText: String? = null
    /**
     * Frames reach the scanner only while this is true; it is cleared as soon as a barcode is
     * detected or the manual dialog opens.
     */
    private var isHunting = true
    /**
     * True from the start of a server request until its callback runs; it blocks frame scanning
     * and also any second validation.
     */
    private var isApiChecking = false

    private lateinit var sharedPref: SharedPreferences


    /**
     * Barcodes already used by other units; a match is rejected locally and no request is sent.
     */
    private var usedBarcodesList: ArrayList<String> = arrayListOf()

    private lateinit var barcodeScanner: BarcodeScanner
    private lateinit var beepManager: BeepManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera_capture)

        sharedPref = getSharedPreferences("OkgasbroPrefs", Context.MODE_PRIVATE)

        viewFinder = findViewById(R.id.viewFinder)
        btnCloseCamera = findViewById(R.id.btnCloseCamera)
        btnFlashlight = findViewById(R.id.btnFlashlight)
        btnManualBarcode = findViewById(R.id.btnManualBarcode)
        tvBarcodeResult = findViewById(R.id.tvBarcodeResult)
        layoutBarcodeInfo = findViewById(R.id.layoutBarcodeInfo)
        btnResetBarcode = findViewById(R.id.btnResetBarcode)
        btnCapture = findViewById(R.id.btnCapture)

        // A single thread means analyzer frames are handled one at a time off the main thread; the
        // executor is shut down in onDestroy.
        cameraExecutor = Executors.newSingleThreadExecutor()

        barcodeScanner = BarcodeScanning.getClient()

        beepManager = BeepManager(this)
        beepManager.setBeepEnabled(true)
        beepManager.setVibrateEnabled(false)

        currentTarget = intent.getStringExtra("EXTRA_TARGET") ?: ""
        val existingBarcode = intent.getStringExtra("EXTRA_EXISTING_BARCODE")


        val dataBarcodeLain = intent.getStringArrayListExtra("EXTRA_USED_BARCODES")
        usedBarcodesList = dataBarcodeLain ?: arrayListOf()

        // These targets are plain photos without a barcode to scan
        if (currentTarget == "PLANG" || currentTarget == "BAST" || currentTarget == "PENERIMA") {
            // Capture is enabled at once and the barcode controls are hidden; startCamera checks
            // these same three targets to leave analysis unbound, so both lists must be changed
            // together.
            isHunting = false
            layoutBarcodeInfo.visibility = View.GONE
            btnResetBarcode.visibility = View.GONE
            btnManualBarcode.visibility = View.GONE
            setCaptureButtonState(true)
        } else {

            // Capture stays disabled until a barcode is locked, either in the branch below or
            // after the server validates one.
            setCaptureButtonState(false)

            // Any non-empty barcode other than the placeholder text is locked straight away and no
            // server check is made; for example, a retake that passes "ABC123" back opens already
            // locked on ABC123.
            if (!existingBarcode.isNullOrEmpty() && existingBarcode != "Barcode tidak tersedia") {
                lockedBarcodeText = existingBarcode
                isHunting = false
                tvBarcodeResult.text = "Terkunci:\n$existingBarcode"
                tvBarcodeResult.setTextColor(ContextCompat.getColor(this, android.R.color.holo_green_light))
                setCaptureButtonState(true)
            } else {
                lockedBarcodeText = null
                isHunting = true
                tvBarcodeResult.text = "Mencari Barcode..."
                tvBarcodeResult.setTextColor(ContextCompat.getColor(this, android.R.color.white))
            }
        }

        btnCloseCamera.setOnClickListener { finish() }
        btnFlashlight.setOnClickListener { toggleFlashlight() }
        btnResetBarcode.setOnClickListener { resetBarcodeScan() }
        btnCapture.setOnClickListener { takePhoto() }
        btnManualBarcode.setOnClickListener { tampilkanDialogKetikManual() }

        // Called last, after the flags are set, because the analyzer reads isHunting as soon as
        // frames arrive.
        startCamera()
    }

    /**
     * Besides recolouring the button (green with a white icon when enabled, grey with a black icon
     * when disabled), this is the only gate on takePhoto, so it also blocks a second tap while a
     * capture is running.
     */
    private fun setCaptureButtonState(isEnabled: Boolean) {
        btnCapture.isEnabled = isEnabled
        if (isEnabled) {
            btnCapture.backgroundTintList = ColorStateList.valueOf(android.graphics.Color.parseColor("#4CAF50"))
            btnCapture.imageTintList = ColorStateList.valueOf(android.graphics.Color.WHITE)
        } else {
            btnCapture.backgroundTintList = ColorStateList.valueOf(android.graphics.Color.parseColor("#9E9E9E"))
            btnCapture.imageTintList = ColorStateList.valueOf(android.graphics.Color.BLACK)
        }
    }

    /**
     * Hunting pauses so the camera does not start a validation while the user types. Each exit
     * without validation resumes hunting only when no barcode is locked, so an existing lock
     * survives a cancelled dialog.
     */
    private fun tampilkanDialogKetikManual() {
        isHunting = false
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Input Barcode Manual")
        builder.setMessage("Ketik nomor seri barcode:")

        val input = EditText(this)
        input.inputType = InputType.TYPE_CLASS_TEXT
        builder.setView(input)

        builder.setPositiveButton("Cek & Validasi") { _, _ ->
            val manualBarcode = input.text.toString().trim()
            if (manualBarcode.isNotEmpty()) {
                // Typed values go through the same duplicate, token and server checks as scanned
                // ones.
                validasiBarcodeKeAPI(manualBarcode)
            } else {
                Toast.makeText(this, "Barcode kosong!", Toast.LENGTH_SHORT).show()
                if (lockedBarcodeText == null) isHunting = true
            }
        }
        builder.setNegativeButton("Batal") { dialog, _ ->
            dialog.cancel()
            if (lockedBarcodeText == null) isHunting = true
        }
        builder.setOnCancelListener { if (lockedBarcodeText == null) isHunting = true }
        builder.show()
    }

    /**
     * Checks run in a fixed order: an in-flight guard, a duplicate check against usedBarcodesList,
     * a token check, and finally the network call.
     */
    private fun validasiBarcodeKeAPI(scannedValue: String) {
        if (isApiChecking) return


        // This rejection happens before isApiChecking is set, so the flag stays false; the error
        // dialog's reset then resumes hunting.
        if (usedBarcodesList.contains(scannedValue)) {
            beepManager.playBeepSoundAndVibrate()
            tampilkanErrorValidasi("Gagal! Barcode $scannedValue sudah digunakan pada unit lain di AWB ini.")
            return
        }

        isApiChecking = true
        val token = sharedPref.getString("auth_token", "")
        // With no stored token the screen closes without setting a result.
        if (token.isNullOrEmpty()) {
            Toast.makeText(this, "Sesi habis, silakan login ulang.", Toast.LENGTH_LONG).show()
            finish()
            return
        }


        // The status text stays orange until the callback replaces it with either a lock or an
        // error dialog.
        runOnUiThread {
            tvBarcodeResult.text = "Memvalidasi:\n$scannedValue"
            tvBarcodeResult.setTextColor(ContextCompat.getColor(this, android.R.color.holo_orange_light))
        }

        val bearerToken = "Bearer $token"
        val request = CheckBarcodeRequest(scannedValue)
        val apiClient = ApiClient.getInstance()

        // Retrofit's enqueue runs asynchronously and on Android delivers both callbacks on the
        // main thread, so they can update views directly.
        apiClient.checkBarcodeUnit(bearerToken, request).enqueue(object : Callback<CommonResponse> {
            override fun onResponse(call: Call<CommonResponse>, response: Response<CommonResponse>) {
                // The flag is cleared before any branching, so every response outcome frees up
                // validation again.
                isApiChecking = false

                if (response.isSuccessful && response.body() != null) {
                    val apiRes = response.body()!!

                    // Only a true status locks the barcode, stops hunting and enables capture; a
                    // false status shows the server's message.
                    if (apiRes.status) {

                        beepManager.playBeepSoundAndVibrate()
                        lockedBarcodeText = scannedValue
                        isHunting = false
                        tvBarcodeResult.text = "Terkunci (Valid):\n$scannedValue"
                        tvBarcodeResult.setTextColor(ContextCompat.getColor(this@CameraCaptureActivity, android.R.color.holo_green_light))
                        setCaptureButtonState(true)
                    } else {

                        tampilkanErrorValidasi(apiRes.message)
                    }
                } else {

                    // A non-2xx error body is parsed as CommonResponse so the server's message can
                    // be shown. An empty body makes fromJson return null, and reading message then
                    // throws, so that case and any parse error show the generic message instead.
                    try {
                        val s = response.errorBody()?.string()
                        val gson = Gson()
                        val errorData = gson.fromJson(s, CommonResponse::class.java)
                        tampilkanErrorValidasi(errorData.message)
                    } catch (e: Exception) {
                        tampilkanErrorValidasi("Gagal terhubung ke server validasi.")
                    }
                }
            }

            override fun onFailure(call: Call<CommonResponse>, t: Throwable) {
                isApiChecking = false
                tampilkanErrorValidasi("Koneksi gagal: ${t.message}")
            }
        })
    }

    /**
     * The dialog cannot be cancelled, so its only way out is "Scan Ulang". That calls
     * resetBarcodeScan, which also drops any barcode locked earlier and disables capture.
     */
    private fun tampilkanErrorValidasi(pesan: String) {

        runOnUiThread {
            AlertDialog.Builder(this)
                .setTitle("Validasi Ditolak")
                .setMessage(pesan)
                .setCancelable(false)
                .setPositiveButton("Scan Ulang") { dialog, _ ->
                    dialog.dismiss()
                    resetBarcodeScan()
                }
                .show()
        }
    }
    /**
     * The listener runs on the main executor once the provider is ready. unbindAll comes first so
     * that binding again replaces the use cases rather than adding to them.
     */
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(viewFinder.surfaceProvider)
            imageCapture = ImageCapture.Builder().build()

            // KEEP_ONLY_LATEST drops frames that arrive while the analyzer is still busy, so a
            // backlog never builds up during scanning or validation.
            val analysis = ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build()

            analysis.setAnalyzer(cameraExecutor) { imageProxy ->
                processImageProxy(imageProxy)
            }

            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
            try {
                cameraProvider.unbindAll()
                // Plain-photo targets bind no analysis, so the scanner never receives frames for
                // them.
                if (currentTarget == "PLANG" || currentTarget == "BAST" || currentTarget == "PENERIMA") {
                    camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture)
                } else {
                    camera = cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, analysis)
                }
            } catch (exc: Exception) {
                Log.e("CameraCapture", "Gagal bind use case kamera", exc)
                Toast.makeText(this, "Gagal membuka kamera", Toast.LENGTH_SHORT).show()
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Each ImageProxy must be closed exactly once or analysis stops delivering frames. A proxy
     * handed to the scanner is closed in the complete listener; any other proxy is closed at once.
     */
    @OptIn(ExperimentalGetImage::class)
    private fun processImageProxy(imageProxy: ImageProxy) {
        val mediaImage = imageProxy.image
        // Frames that arrive while not hunting, or while a request is in flight, are skipped
        // without being scanned.
        if (mediaImage != null && isHunting && !isApiChecking) {
            val image = InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees)

            barcodeScanner.process(image)
                .addOnSuccessListener { barcodes ->
                    if (barcodes.isNotEmpty()) {
                        // When a frame holds several codes, only the first non-null raw value is
                        // validated; for example, with codes A and B in the list, A is checked and
                        // B is ignored.
                        val rawValues = barcodes.mapNotNull { it.rawValue }
                        if (rawValues.isNotEmpty()) {
                            val scannedBarcode = rawValues[0]

                            // Hunting is cleared before validation starts, so frames that are
                            // still queued are skipped instead of starting duplicate checks.
                            isHunting = false
                            validasiBarcodeKeAPI(scannedBarcode)
                        }
                    }
                }
                .addOnFailureListener { }
                .addOnCompleteListener { imageProxy.close() }
        } else {
            imageProxy.close()
        }
    }

    /**
     * Clears the lock and both flags and disables capture; any request already in flight is not
     * cancelled and its callback can still lock or reject.
     */
    private fun resetBarcodeScan() {
        lockedBarcodeText = null
        setCaptureButtonState(false)
        isHunting = true
        isApiChecking = false
        tvBarcodeResult.text = "Mencari Barcode..."
        tvBarcodeResult.setTextColor(ContextCompat.getColor(this, android.R.color.white))
    }

    /**
     * Does nothing without a bound camera or a flash unit. The icon and tint change to show the
     * new torch state.
     */
    private fun toggleFlashlight() {
        val cam = camera ?: return
        val cameraControl = cam.cameraControl
        val cameraInfo = cam.cameraInfo
        if (cameraInfo.hasFlashUnit()) {
            isTorchOn = !isTorchOn
            cameraControl.enableTorch(isTorchOn)
            if (isTorchOn) {
                btnFlashlight.setImageResource(android.R.drawable.ic_menu_close_clear_cancel)
                btnFlashlight.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_orange_light))
            } else {
                btnFlashlight.setImageResource(android.R.drawable.ic_menu_info_details)
                btnFlashlight.setColorFilter(ContextCompat.getColor(this, android.R.color.white))
            }
        }
    }

    /**
     * The button is disabled for the whole capture and is enabled again only when saving fails; on
     * success the activity finishes.
     */
    private fun takePhoto() {
        val imageCapture = imageCapture ?: return
        setCaptureButtonState(false)
        val photoFile = createImageFile()
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // The returned URI comes from FileProvider with this authority and points at
                    // the file created by createImageFile.
                    val savedUri = FileProvider.getUriForFile(
                        this@CameraCaptureActivity,
                        "com.example.karoseri.fileprovider",
                        photoFile
                    )
                    val resultIntent = Intent().apply {
                        putExtra("EXTRA_PHOTO_URI", savedUri.toString())
                        putExtra("EXTRA_TARGET", currentTarget)
                        // This is null for plain-photo targets, because they never lock a barcode.
                        putExtra("EXTRA_BARCODE", lockedBarcodeText)
                    }
                    setResult(RESULT_OK, resultIntent)
                    finish()
                }
                override fun onError(exc: ImageCaptureException) {
                    Log.e("CameraCapture", "Gagal menyimpan foto: ${exc.message}", exc)
                    Toast.makeText(this@CameraCaptureActivity, "Gagal mengambil foto", Toast.LENGTH_SHORT).show()
                    setCaptureButtonState(true)
                }
            }
        )
    }

    /**
     * createTempFile adds random characters to the name, so two photos taken within the same
     * second still get distinct files. If getExternalFilesDir returns null, the file goes in the
     * system temp directory.
     */
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir)
    }

    /**
     * Releases the analyzer thread and the ML Kit scanner that were created in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        barcodeScanner.close()
    }
}
