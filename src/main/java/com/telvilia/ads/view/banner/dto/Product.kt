package com.telvilia.ads.view.banner.dto

/** One product as the banner views show it, filled from the server's corpusDoc. */
class Product {
    /**
     * Every field stays null unless it is set, so views check each one before showing it.
     */
    var requestId: String? = null
    var title: String? = null
    var imageMainPath: String? = null
    var price: String? = null
    var ratingAverage: Double? = null
    var ratingCount: Int? = null
    var clickUrl: String? = null
    var impressionUrl: String? = null
    var baseImpressionUrl: String? = null
    var loadingImpressionUrl: String? = null
    var winnerVendorId: String? = null
    var groupId: String? = null
    var itemId: String? = null
    var eventId: String? = null
    var rocketBadge: String? = null
}
