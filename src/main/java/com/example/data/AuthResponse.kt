package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The licence server's answer to login and verify. Every field is nullable and defaults to null, so
 * any may be absent from JSON.
 */
@JsonClass(generateAdapter = true)
data class AuthResponse(
    @Json(name = "success") val success: Boolean? = null,
    @Json(name = "authenticated") val authenticated: Boolean? = null,
    @Json(name = "expired") val expired: Boolean? = null,
    @Json(name = "status") val status: String? = null,
    @Json(name = "token") val token: String? = null,
    @Json(name = "licenseKey") val licenseKey: String? = null,
    @Json(name = "daysRemaining") val daysRemaining: Int? = null,
    @Json(name = "days") val days: Int? = null,
    @Json(name = "startDate") val startDate: String? = null,
    @Json(name = "expiresAt") val expiresAt: String? = null,
    @Json(name = "productId") val productId: String? = null,
    @Json(name = "productTitle") val productTitle: String? = null,
    @Json(name = "user") val user: UserData? = null,
    @Json(name = "message") val message: String? = null,
    @Json(name = "renewUrl") val renewUrl: String? = null,
    @Json(name = "productMismatch") val productMismatch: Boolean? = null,
    @Json(name = "licenses") val licenses: List<LicenseItem>? = null
)
