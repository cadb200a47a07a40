package com.telvilia.ads.view.base

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.telvilia.ads.CoupangAds

/**
 * Base of the ad views: holds the bound data and tells the listener when an ad loaded, failed to
 * load or was clicked. The listener hears each event on the thread that raised it.
 */
abstract class AdsBaseView<T> @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface AdsListener {
        fun onAdLoaded()
        fun onAdFailedToLoad(message: String)
        fun onAdClicked()
    }

    /**
     * With no listener set, every event is dropped.
     */
    var adListener: AdsListener? = null

    protected var originalData: T? = null

    /**
     * widgetId is always given. Both affiliate values are optional and default to null.
     */
    abstract fun loadAdData(widgetId: Long, affiliatePage: String? = null, affiliatePlacement: String? = null)

    protected abstract fun updateUiWithData(data: T)
    protected abstract fun sendImpressionEvent()
    protected abstract fun sendLoadImpressionEvent(url: String)
    protected abstract fun sendBaseImpressionEvent()
    protected abstract fun sendClickEvent()

    /** Requests need the affiliate id given to CoupangAds.init. */
    protected fun checkBaseParameters(): Boolean {
        // A null or empty id fails through the listener. Nothing is thrown.
        if (CoupangAds.affiliateId.isNullOrEmpty()) {
            onAdFailedToLoad("affiliateId is not set, call CoupangAds.init first")
            return false
        }
        return true
    }

    /** Shows the data, then reports the ad's and the placement's impressions. */
    protected fun bindData(data: T) {
        // Stored first: the senders below take no arguments and can only reach the data through
        // originalData.
        originalData = data
        updateUiWithData(data)
        // Both impressions are sent on every bind, so binding twice reports twice.
        sendImpressionEvent()
        sendBaseImpressionEvent()
    }

    protected fun onAdLoaded() {
        adListener?.onAdLoaded()
    }

    protected fun onAdFailedToLoad(message: String) {
        adListener?.onAdFailedToLoad(message)
    }

    protected fun onAdClicked() {
        adListener?.onAdClicked()
    }
}
