/*
 * Moshi-serialized verification body: token and username are required, while productId falls back
 * to a fixed default.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VerifyRequest(
    @Json(name = "token") val token: String,
    @Json(name = "username") val username: String,
    @Json(name = "productId") val productId: String = "pkg-amlak-jahesh"
)
