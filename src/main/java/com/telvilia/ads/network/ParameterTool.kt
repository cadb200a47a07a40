/*
 * Wraps a JSON string as an OkHttp request body typed application/json with UTF-8 charset.
 */
package com.telvilia.ads.network

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

object ParameterTool {
    private val JSON = "application/json; charset=utf-8".toMediaType()

    fun toRequestBody(json: String): RequestBody = json.toRequestBody(JSON)
}
