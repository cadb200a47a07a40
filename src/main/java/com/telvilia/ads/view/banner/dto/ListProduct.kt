package com.telvilia.ads.view.banner.dto

/** The products of a carousel answer. */
class ListProduct {
    /**
     * Null until it is filled. An empty list is possible too.
     */
    var listProduct: List<Product>? = null
}
