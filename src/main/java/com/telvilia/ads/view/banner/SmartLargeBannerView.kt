/*
 * Builds a banner from the ads_view_banner_smart_banner_90 layout and binds six child views to the
 * properties the base banner class declares. Product data arrives through updateUiWithData. The
 * base implementation runs first, then this override may reveal the price depending on the
 * visibility the other views were left with.
 */
package com.telvilia.ads.view.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import com.telvilia.ads.R
import com.telvilia.ads.view.banner.dto.Product
import com.telvilia.ads.view.image.RoundImageView
import com.telvilia.ads.view.rating.StarRating

class SmartLargeBannerView @JvmOverloads constructor(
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
     * The layout must be inflated into this view before the lookups, because findViewById searches
     * this view's children; an id absent from the layout leaves its property null.
     */
    init {
        inflate(context, R.layout.ads_view_banner_smart_banner_90, this)
        productImageView = findViewById(R.id.img_product)
        ratingView = findViewById(R.id.star_rating_view)
        productTitle = findViewById(R.id.tv_title)
        deliver = findViewById(R.id.img_deliver)
        free = findViewById(R.id.tv_free)
        price = findViewById(R.id.tv_sale_price)
    }

    override fun updateUiWithData(data: Product) {
        // Runs first so the visibility checks below read the state the base implementation set.
        super.updateUiWithData(data)
        // Show the price when rating, free label and delivery badge are all hidden
        if (ratingView?.visibility == GONE && free?.visibility == GONE && deliver?.visibility == GONE) {
            // A null view fails its check, since null never equals GONE, so the price keeps its
            // current state; this branch only turns the price on and never hides it.
            price?.visibility = VISIBLE
        }
    }
}
