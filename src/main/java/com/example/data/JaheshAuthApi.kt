/*
 * Declares the Retrofit endpoints for app authentication: login and verifySession POST bodies for
 * an AuthResponse, verification adding an Authorization header, and getLicenses GETs the same
 * path.
 */
package com.example.data

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface JaheshAuthApi {
    @POST("api/app-auth")
    suspend fun login(@Body request: LoginRequest): Response<AuthResponse>

    @POST("api/app-auth/verify")
    suspend fun verifySession(
        @Header("Authorization") authHeader: String,
        @Body request: VerifyRequest
    ): Response<AuthResponse>

    @GET("api/app-auth")
    suspend fun getLicenses(): Response<LicenseListResponse>
}
