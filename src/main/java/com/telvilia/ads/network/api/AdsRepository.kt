/*
 * Contract for fetching one banner product for a widget, wrapped in a Result.
 */
package com.telvilia.ads.network.api

import com.telvilia.ads.network.Result
import com.telvilia.ads.view.banner.dto.Product

interface AdsRepository : BaseRepository {
    suspend fun requestBannerData(widgetId: String, affiliatePage: String? = null, affiliatePlacement: String? = null): Result<Product>
}
