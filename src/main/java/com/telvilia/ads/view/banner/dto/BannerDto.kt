/*
 * Gson-bound shape of the ad server's answer. A BannerDto holds placement groups; each group
 * carries its ads and the placement's impression URLs, and each ad reaches its product fields
 * through gd and then corpusDoc.
 */
package com.telvilia.ads.view.banner.dto

/** The ad server's answer, as Gson reads it; only the fields the library uses. */
data class BannerDto(
    val requestId: String? = null,
    val placementGroups: List<PlacementGroup>? = null
)

data class PlacementGroup(
    val ads: List<Ad>? = null,
    val properties: PlacementProperties? = null
)

/**
 * The snake_case names must match the answer's keys, because Gson binds by field name.
 */
data class PlacementProperties(
    val impression_url: String? = null,
    val loading_impression_url: String? = null
)

data class Ad(val gd: Gd? = null)

data class Gd(val corpusDoc: CorpusDoc? = null)

data class CorpusDoc(
    val title: String? = null,
    val imageMainPath: String? = null,
    val price: String? = null,
    val ratingAverage: Double? = null,
    val ratingCount: Int? = null,
    val clickUrl: String? = null,
    val impressionUrl: String? = null,
    val winnerVendorItemId: String? = null,
    val groupId: String? = null,
    val itemId: String? = null,
    val eventId: String? = null,
    val deliveryChargeType: String? = null
)
