package com.telvilia.ads

import com.telvilia.ads.network.api.AdsApi
import com.telvilia.ads.view.banner.dto.Product

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object CoupangUtil {

    /** "12900" gives "12,900"; text that is not a number comes back as it is. */
    fun addComma(value: String): String {
        // Any form toBigDecimalOrNull accepts is formatted. At most two decimals stay: "1234.567"
        // gives "1,234.57".
        val number = value.toBigDecimalOrNull() ?: return value
        // Locale.US fixes ',' as the grouping mark and '.' as the decimal point, whatever the
        // device locale.
        return DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale.US)).format(number)
    }

    /** Sends a tracking GET in the background; an empty or invalid URL sends nothing. */
    fun sendEvent(url: String) {
        if (url.isEmpty()) {
            return
        }
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            return
        }
        AdsApi.client.newCall(request).enqueue(object : Callback {
            // A failed send is neither retried nor reported.
            override fun onFailure(call: Call, e: IOException) {}

            override fun onResponse(call: Call, response: Response) {
                // The response is closed, though unread, to release its connection.
                response.close()
            }
        })
    }

    /** The link a click opens: the product's click URL. */
    fun getClickUrl(product: Product?): String = product?.clickUrl ?: ""
}
