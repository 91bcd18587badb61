/*
 * Declares the backend's endpoints as Retrofit calls. Each method returns a Call that has not
 * started yet: the screens run it themselves, and the tests run it synchronously with execute().
 * Plain requests send their body as JSON through the Gson converter. The multipart requests send
 * each text field as a named RequestBody part, and each photo as a MultipartBody.Part that carries
 * its own form name.
 */
package com.example.karoseri

import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * The backend calls the screens make. The token is passed in the Authorization header as given
 * ("Bearer ...").
 */
interface ApiService {
    /**
     * This is the only call without an Authorization header, because it is the one that starts a
     * session.
     */
    @POST("login")
    fun loginUser(@Body request: LoginRequest): Call<LoginResponse>

    @GET("profile")
    fun getProfile(@Header("Authorization") token: String): Call<ProfileResponse>

    /**
     * The month and year go as query strings; the dashboard test asks for January 2020 this way.
     */
    @GET("dashboard")
    fun getDashboard(
        @Header("Authorization") token: String,
        @Query("bulan") bulan: String,
        @Query("tahun") tahun: String
    ): Call<DashboardResponse>

    @POST("cek_sj")
    fun checkSj(@Header("Authorization") token: String, @Body request: SjRequest): Call<SjResponse>

    @POST("cek_barcode")
    fun checkBarcodeUnit(@Header("Authorization") token: String, @Body request: CheckBarcodeRequest): Call<CommonResponse>

    @Multipart
    @POST("serah_utama")
    fun simpanSerahUtama(
        @Header("Authorization") token: String,
        @Part("nosj") nosj: RequestBody,
        @Part("nmtujuan") nmtujuan: RequestBody,
        @Part("lat") lat: RequestBody,
        @Part("lon") lon: RequestBody,
        @Part fotoplang: MultipartBody.Part,
        @Part fotobast: MultipartBody.Part,
        @Part fotopenerima: MultipartBody.Part
    ): Call<CommonResponse>

    @Multipart
    @POST("upload_foto_unit")
    fun uploadFotoUnit(
        @Header("Authorization") token: String,
        @Part("idorder") idorder: RequestBody,
        @Part("indexunit") indexunit: RequestBody,
        @Part("barcode") barcode: RequestBody,
        @Part fotounit: MultipartBody.Part
    ): Call<CommonResponse>

    @POST("tutup_sj")
    fun tutupSuratJalan(@Header("Authorization") token: String, @Body request: TutupSjRequest): Call<CommonResponse>

    /**
     * Both bounds are query strings; the tests pass dates like 2000-01-01.
     */
    @GET("riwayat")
    fun getRiwayat(
        @Header("Authorization") token: String,
        @Query("start_date") startDate: String,
        @Query("end_date") endDate: String
    ): Call<RiwayatResponse>

    /**
     * The answer's status is a string; the tests expect "success".
     */
    @Multipart
    @POST("upload_foto_profile")
    fun uploadFotoProfile(@Header("Authorization") token: String, @Part foto: MultipartBody.Part): Call<UploadFotoResponse>

    /**
     * PasswordResponse reports its status as a string, not a Boolean.
     */
    @POST("ganti_password")
    fun changePassword(@Header("Authorization") token: String, @Body request: ChangePasswordRequest): Call<PasswordResponse>
}
