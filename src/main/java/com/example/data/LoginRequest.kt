/*
 * Carries login credentials and a product id, which falls back to a fixed default when not given.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LoginRequest(

    @Json(name = "username") val username: String,

    @Json(name = "password") val password: String,

    @Json(name = "productId") val productId: String = "pkg-amlak-jahesh"

)
