/*
 * Loads and shows a single product banner ad. loadAdData checks the parameters, then loadData
 * fetches the banner off the main thread and passes a successful result to bindData on the main
 * thread. updateUiWithData fills the views that subclasses supply and sets the delivery badge and
 * click listener on each bind. Impression and click events go through the shared utility, using
 * URLs read from originalData.
 */
package com.telvilia.ads.view.banner

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.telvilia.ads.CoupangAds
import com.telvilia.ads.CoupangUtil
import com.telvilia.ads.R
import com.telvilia.ads.network.Result
import com.telvilia.ads.network.api.AdsRepositoryImpl
import com.telvilia.ads.view.banner.dto.Product
import com.telvilia.ads.view.base.AdsBaseView
import com.telvilia.ads.view.image.RoundImageView
import com.telvilia.ads.view.rating.StarRating

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

abstract class AdsBaseBannerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AdsBaseView<Product>(context, attrs, defStyleAttr) {

    override fun updateUiWithData(data: Product) {
        visibility = View.VISIBLE
        productImageView?.let {
            Glide.with(context).load(data.imageMainPath)
                .placeholder(R.drawable.ic_placeholder_live).into(it)
        }
        productTitle?.text = data.title
        ratingView?.setStarRatingAutoVisible(data.ratingCount, data.ratingAverage)
        price?.text = "${CoupangUtil.addComma(data.price ?: "")}원"

        initRocketBadge()
        setOnClickBannerView()
    }

    /**
     * Reads the badge from originalData, not from the bound argument. ROCKET shows only the rocket
     * image, FREE and CONDITIONAL_FREE show only the free label, and any other value, including
     * null, hides both.
     */
    private fun initRocketBadge() {
        when (originalData?.rocketBadge) {
            "ROCKET" -> {
                deliver?.background = resources?.getDrawable(R.drawable.ic_ads_rocket)
                deliver?.visibility = View.VISIBLE
                free?.visibility = View.GONE
            }
            "FREE" -> {
                deliver?.visibility = View.GONE
                free?.visibility = View.VISIBLE
            }
            "CONDITIONAL_FREE" -> {
                deliver?.visibility = View.GONE
                free?.visibility = View.VISIBLE
            }
            else -> {
                deliver?.visibility = View.GONE
                free?.visibility = View.GONE
            }
        }
    }

    override fun loadAdData(widgetId: Long, affiliatePage: String?, affiliatePlacement: String?) {
        if (checkAdParameters(widgetId.toString())) {
            loadData(widgetId.toString(), affiliatePage, affiliatePlacement)
        }
    }
    /**
     * Fails only when the id is empty and the specialParameterForWidgetId flag is on, and reports
     * this through onAdFailedToLoad; otherwise checkBaseParameters decides.
     */
    private fun checkAdParameters(widgetId: String): Boolean {
        if (widgetId.isEmpty() && CoupangAds.specialParameterForWidgetId) {
            onAdFailedToLoad("widgetId id is not set")
            return false
        }
        return checkBaseParameters()
    }

    /**
     * These are nullable so that a subclass layout may lack a view; each use is skipped when its
     * view is null.
     */
    protected abstract val productImageView: RoundImageView?
    protected abstract val ratingView: StarRating?
    protected abstract val productTitle: TextView?
    protected abstract val deliver: ImageView?
    protected abstract val price: TextView?
    protected abstract val free: TextView?

    private fun loadData(widgetId: String, affiliatePage: String? = null, affiliatePlacement: String? = null) {
        // The request runs in GlobalScope on the default dispatcher, so detaching the view does
        // not cancel it; the attach check below decides whether the result is shown.
        GlobalScope.launch {
            when (val result = AdsRepositoryImpl().requestBannerData(widgetId, affiliatePage, affiliatePlacement)) {
                is Result.Success -> {
                    // This is sent before the attach check, so the load impression goes out even
                    // when the view has been detached; a null payload sends an empty URL.
                    sendLoadImpressionEvent(result.data?.loadingImpressionUrl ?: "")
                    if (isAttachedToWindow) {
                        // onAdLoaded runs on the background thread before binding is queued,
                        // because view changes must happen on the main thread.
                        onAdLoaded()
                        GlobalScope.launch(Dispatchers.Main) {
                            bindData(result.data)
                        }
                    } else {
                        onAdFailedToLoad("This banner view  has been detached")
                    }
                }
                is Result.GeneralError -> {
                    onAdFailedToLoad(result.message)
                }
                else -> {
                    onAdFailedToLoad(result.toString())
                }
            }
        }
    }

    override fun sendImpressionEvent() {
        val impressionUrl = originalData?.impressionUrl ?: ""
        CoupangUtil.sendEvent(impressionUrl)
    }

    override fun sendLoadImpressionEvent(url: String) {
        CoupangUtil.sendEvent(url)
    }

    override fun sendBaseImpressionEvent() {
        val baseImpressionUrl = originalData?.baseImpressionUrl ?: ""
        CoupangUtil.sendEvent(baseImpressionUrl)
    }

    override fun sendClickEvent() {
        originalData?.apply {
            // Nothing happens when clickUrl is null or empty; otherwise the URL built by
            // getClickUrl is opened with ACTION_VIEW from this view's context.
            if (clickUrl != null && clickUrl!!.isNotEmpty()) {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data =
                    Uri.parse(CoupangUtil.getClickUrl(originalData))
                context.startActivity(intent)
            }
        }
    }
    private fun setOnClickBannerView() {
        // The click event is sent before the onAdClicked callback runs.
        setOnClickListener {
            sendClickEvent()
            onAdClicked()
        }
    }
}
