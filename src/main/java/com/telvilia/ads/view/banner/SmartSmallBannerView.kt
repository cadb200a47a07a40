/*
 * Builds the smallest banner variant from the ads_view_banner_smart_banner_32 layout, binding only
 * the product image and title. The rating, price, delivery and free properties stay null.
 * updateUiWithData is not overridden, so data handling comes from the base class as is.
 */
package com.telvilia.ads.view.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.telvilia.ads.R
import com.telvilia.ads.view.image.RoundImageView
import com.telvilia.ads.view.rating.StarRating

class SmartSmallBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AdsBaseBannerView(context, attrs, defStyleAttr) {

    override var productImageView: RoundImageView? = null
    override var productTitle: TextView? = null
    override var ratingView: StarRating? = null
    override var price: TextView? = null
    override var deliver: ImageView? = null
    override var free: TextView? = null

    /**
     * Only two lookups run here; the other four overridden properties keep their initial null.
     */
    init {
        inflate(context, R.layout.ads_view_banner_smart_banner_32, this)
        productImageView = findViewById(R.id.img_product)
        productTitle = findViewById(R.id.tv_title)
    }
}
