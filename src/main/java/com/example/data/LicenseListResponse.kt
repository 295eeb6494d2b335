/*
 * Holds a license-list reply: a success flag, a count and the items, each nullable with a default.
 */
package com.example.data

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class LicenseListResponse(

    @Json(name = "success") val success: Boolean? = false,

    @Json(name = "count") val count: Int? = 0,

    @Json(name = "licenses") val licenses: List<LicenseItem>? = null

)
