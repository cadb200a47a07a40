/*
 * Standard banner that inflates ads_view_banner and hands its views to the base class. After the
 * base bind runs, it forces the price visible when the rating, the free label and the delivery
 * badge are all GONE.
 */
package com.telvilia.ads.view.banner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.telvilia.ads.R
import com.telvilia.ads.view.banner.dto.Product
import com.telvilia.ads.view.image.RoundImageView
import com.telvilia.ads.view.rating.StarRating

class BannerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AdsBaseBannerView(context, attrs, defStyleAttr) {
    init {
        inflate(getContext(), R.layout.ads_view_banner, this)
    }

    /**
     * Kotlin runs these initializers after the init block above, in declaration order, so the
     * layout is already inflated when findViewById runs.
     */
    override var productImageView: RoundImageView? =
        findViewById(R.id.img_product)
    override var ratingView: StarRating? = findViewById(R.id.star_rating_view)
    override var productTitle: TextView? = findViewById(R.id.tv_title)
    override var deliver: ImageView? = findViewById(R.id.img_deliver)
    override var free: TextView? = findViewById(R.id.tv_free)
    override var price: TextView? = findViewById(R.id.tv_sale_price)

    override fun updateUiWithData(data: Product) {
        super.updateUiWithData(data)
        if (ratingView?.visibility == View.GONE &&
            free?.visibility == View.GONE &&
            deliver?.visibility == View.GONE
        ) {
            price?.visibility = View.VISIBLE
        }
    }
}
