/*
 * Gson login body, sent under the keys idpengguna and password.
 */
package com.example.karoseri

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("idpengguna") val idpengguna: String,
    @SerializedName("password") val password: String
)
