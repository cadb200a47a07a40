package com.telvilia.ads.network.api

import com.telvilia.ads.view.banner.dto.BannerDto

import okhttp3.OkHttpClient
import okhttp3.RequestBody
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.POST

interface AdsService {
    @POST("sdk/banner")
    suspend fun requestBannerData(@Body body: RequestBody): BannerDto
}

/**
 * The ad server's API. baseUrl (ending in "/") names the server; the service is built on first
 * use after it is set.
 */
object AdsApi {
    /**
     * One client for Retrofit and sendEvent, so both share its connection pool.
     */
    val client: OkHttpClient = OkHttpClient()

    @Volatile
    private var service: AdsService? = null

    @Volatile
    var baseUrl: String = ""
        set(value) {
            field = value
            // Dropping the service makes the next api access build one for the new address.
            service = null
        }

    /**
     * Retrofit's baseUrl throws IllegalArgumentException while baseUrl is empty or does not end in
     * "/".
     */
    val api: AdsService
        get() = service ?: Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AdsService::class.java)
            .also { service = it }
}
