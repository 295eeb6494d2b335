/*
 * Holds one license record read from JSON. Every field is nullable with a null default, so a
 * missing key leaves it null. The @JsonClass annotation asks Moshi for a dedicated adapter, which
 * the List<LicenseItem> adapter used for AuthResponse.licenses resolves for each element.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LicenseItem(
    @Json(name = "id") val id: String? = null,
    @Json(name = "username") val username: String? = null,
    @Json(name = "password") val password: String? = null,
    @Json(name = "licenseKey") val licenseKey: String? = null,
    @Json(name = "productId") val productId: String? = null,
    @Json(name = "productTitle") val productTitle: String? = null,
    @Json(name = "appName") val appName: String? = null,
    @Json(name = "buyerName") val buyerName: String? = null,
    @Json(name = "phone") val phone: String? = null,
    @Json(name = "days") val days: Int? = null,
    @Json(name = "startDate") val startDate: String? = null,
    @Json(name = "expiresAt") val expiresAt: String? = null,
    @Json(name = "status") val status: String? = null
)
