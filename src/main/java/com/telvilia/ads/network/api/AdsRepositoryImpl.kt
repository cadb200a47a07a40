/*
 * Fetches ad data from AdsApi and maps it into a Product for single banners or a ListProduct for
 * carousels. Each request method builds a JSON body with getRequestBodyWithAds, sends it, then
 * converts the BannerDto response. Conversion reads only the first placement group. Failures come
 * back as Result values rather than thrown exceptions, while coroutine cancellation is rethrown.
 */
package com.telvilia.ads.network.api

import com.telvilia.ads.CoupangAds
import com.telvilia.ads.network.ParameterTool
import com.telvilia.ads.network.Result
import com.telvilia.ads.spfs.device.DeviceConfig
import com.telvilia.ads.view.banner.dto.BannerDto
import com.telvilia.ads.view.banner.dto.ListProduct
import com.telvilia.ads.view.banner.dto.Product

import kotlinx.coroutines.CancellationException
import okhttp3.RequestBody

class AdsRepositoryImpl : AdsRepository {

    override suspend fun requestBannerData(widgetId: String, affiliatePage: String?, affiliatePlacement: String?): Result<Product> {
        return try {
            // Asks for one ad with creative type BANNER; only the first ad of the first placement
            // group is converted.
            val response = AdsApi.api.requestBannerData(getRequestBodyWithAds(widgetId, affiliatePage, affiliatePlacement, 1, "BANNER"))
            val data = convertUIData(response)
            // Conversion errors give GeneralError; exceptions from the network call or body
            // building give NetworkError, except cancellation, which propagates.
            if (data == null) {
                Result.GeneralError("Data is empty")
            } else {
                Result.Success(data)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.NetworkError(e)
        }
    }

    /**
     * Carousel variant that asks for up to 10 ads and converts every ad that has a corpusDoc; it
     * is not part of the AdsRepository interface, so callers need the concrete class.
     */
    suspend fun requestListBannerData(widgetId: String, affiliatePage: String?, affiliatePlacement: String?): Result<ListProduct> {
        return try {
            val response = AdsApi.api.requestBannerData(getRequestBodyWithAds(widgetId, affiliatePage, affiliatePlacement, 10, "CAROUSEL"))
            val data = convertListUIData(response)
            // convertListUIData returns an empty list rather than null when there are no ads, so
            // GeneralError here comes only from an exception it caught.
            if (data == null) {
                Result.GeneralError("Data is empty")
            } else {
                Result.Success(data)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.NetworkError(e)
        }
    }

    /**
     * Maps the first ad of the first placement group into a Product, or returns null when the
     * response, group, ad or corpusDoc is missing. get(0) on an empty list throws, and the catch
     * turns that into null as well.
     */
    private fun convertUIData(bannerDto: BannerDto?): Product? {
        try {
            if (bannerDto != null) {
                val gds = bannerDto.placementGroups?.get(0)?.ads?.get(0)?.gd
                if (gds?.corpusDoc != null) {
                    val product = Product()
                    product.requestId = bannerDto.requestId
                    product.title = gds.corpusDoc.title
                    // The image path is appended to a fixed thumbnail URL prefix; a null
                    // imageMainPath is appended as the text "null".
                    product.imageMainPath = "https://thumbnail10.coupangcdn.com/thumbnails/remote/492x492ex/image/" + gds.corpusDoc.imageMainPath
                    product.price = gds.corpusDoc.price
                    product.ratingAverage = gds.corpusDoc.ratingAverage
                    product.ratingCount = gds.corpusDoc.ratingCount
                    product.clickUrl = gds.corpusDoc.clickUrl
                    product.impressionUrl = gds.corpusDoc.impressionUrl
                    // Group-level impression URLs from the placement group properties, separate
                    // from the ad's own impressionUrl.
                    product.baseImpressionUrl= bannerDto.placementGroups?.get(0)?.properties?.impression_url
                    product.loadingImpressionUrl= bannerDto.placementGroups?.get(0)?.properties?.loading_impression_url
                    product.winnerVendorId = gds.corpusDoc.winnerVendorItemId
                    product.groupId = gds.corpusDoc.groupId
                    product.itemId = gds.corpusDoc.itemId
                    product.eventId = gds.corpusDoc.eventId
                    // Checked in this order, so a type containing both "ROCKET" and "FREE" gets
                    // "ROCKET", and "CONDITIONAL_FREE" is tested before the "FREE" it contains.
                    // With no match, rocketBadge keeps its default.
                    if (gds.corpusDoc.deliveryChargeType?.contains("ROCKET") == true) {
                        product.rocketBadge = "ROCKET"
                    } else if (gds.corpusDoc.deliveryChargeType?.contains("CONDITIONAL_FREE") == true) {
                        product.rocketBadge = "CONDITIONAL_FREE"
                    } else if (gds.corpusDoc.deliveryChargeType?.contains("FREE") == true) {
                        product.rocketBadge = "FREE"
                    }
                    // Returns as soon as the first ad is mapped; the null at the end covers
                    // missing data and caught exceptions.
                    return product
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * Builds one Product per ad whose gd.corpusDoc exists and skips the rest. A null response or
     * ad list yields an empty ListProduct, and null comes back only when an exception is caught.
     * For example, three ads where the second lacks a corpusDoc give a two-item list.
     */
    private fun convertListUIData(bannerDto: BannerDto?): ListProduct? {
        try {
            var list: ListProduct = ListProduct()
            var listProduct: ArrayList<Product> = ArrayList()
            if (bannerDto != null) {
                val ads = bannerDto.placementGroups?.get(0)?.ads
                if (ads != null) {
                    for (item in ads) {
                        if (item.gd?.corpusDoc != null) {
                            val product = Product()
                            product.requestId = bannerDto.requestId
                            product.title = item.gd.corpusDoc.title
                            product.imageMainPath = "https://thumbnail10.coupangcdn.com/thumbnails/remote/492x492ex/image/" + item.gd.corpusDoc.imageMainPath
                            product.price = item.gd.corpusDoc.price
                            product.ratingAverage = item.gd.corpusDoc.ratingAverage
                            product.ratingCount = item.gd.corpusDoc.ratingCount
                            product.clickUrl = item.gd.corpusDoc.clickUrl
                            product.impressionUrl = item.gd.corpusDoc.impressionUrl
                            // The same group-level URLs are copied onto every product in the list.
                            product.baseImpressionUrl= bannerDto.placementGroups?.get(0)?.properties?.impression_url
                            product.loadingImpressionUrl= bannerDto.placementGroups?.get(0)?.properties?.loading_impression_url

                            product.winnerVendorId = item.gd.corpusDoc.winnerVendorItemId
                            product.groupId = item.gd.corpusDoc.groupId
                            product.itemId = item.gd.corpusDoc.itemId
                            product.eventId = item.gd.corpusDoc.eventId
                            // Same badge precedence as convertUIData: ROCKET, then
                            // CONDITIONAL_FREE, then FREE.
                            if (item.gd.corpusDoc.deliveryChargeType?.contains("ROCKET") == true) {
                                product.rocketBadge = "ROCKET"
                            } else if (item.gd.corpusDoc.deliveryChargeType?.contains("CONDITIONAL_FREE") == true) {
                                product.rocketBadge = "CONDITIONAL_FREE"
                            } else if (item.gd.corpusDoc.deliveryChargeType?.contains("FREE") == true) {
                                product.rocketBadge = "FREE"
                            }
                            listProduct.add(product)
                        }
                    }
                }
            }
            list.listProduct = listProduct
            return list
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Builds the ad request as a JSON string. It holds a fixed placement, the caller's limit and
     * creative type, and widget and placement properties, plus SDK version, sub ID, affiliate ID,
     * page and DeviceConfig.adId as raw parameters.
     */
    private fun getRequestBodyWithAds(widgetId: String, affiliatePage: String?, affiliatePlacement: String?, limit: Int = 1, sdkCreativeType: String): RequestBody {
        // The ID is based on the current time, so two calls in the same millisecond share a
        // requestId.
        val requestId = "offsite-sdk-${System.currentTimeMillis()}"
        // JSON is built by string concatenation with no escaping, so a quote or backslash in
        // widgetId, affiliatePage or affiliatePlacement breaks the body. A null subId is sent
        // as "", a null affiliateId as the text "null".
        val body = "{\"requestId\": \"${requestId}\", \"placementGroupInfo\": [{" +
                "  \"placements\": [{" +
                "  \"name\": \"gmt_widget\",   \"id\": \"1000\"  }], " +
                "\"limit\": $limit, \"handler\": \"/dynamic_affiliates\", " +
                "\"productItemIds\": [\"${System.currentTimeMillis()}\"], " +
                " \"properties\": {" +
                "   \"widget_id\": \""+widgetId+"\",\"sdk_creative_type\":\"${sdkCreativeType}\" , " +
                "\"affiliate_placement\": \"${affiliatePlacement ?: ""}\" } }], \"rawParameters\": {  \"sdk_version\": {\"values\": [\"${CoupangAds.versionName}\"]}, " +
                    "\"sub_id\":{\"values\": [\"${CoupangAds.subId ?: ""}\"]}," +
                    "\"affiliate_id\": {  \"values\": [\"${CoupangAds.affiliateId}\"]}, " +
                "\"affiliate_page\": {  \"values\": [\"${affiliatePage ?: ""}\"]  }, " +
                " \"dfa\": {  \"values\": [\"${DeviceConfig.adId}\"]}}}"
        // ParameterTool converts the finished string into the OkHttp RequestBody.
        return ParameterTool.toRequestBody(body)
    }
}
