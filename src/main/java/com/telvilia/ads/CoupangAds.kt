/*
 * Stores SDK-wide settings: init records the affiliate and sub IDs, then sets up ContextUtils and
 * AdIdUtil, returning the object for chaining.
 */
package com.telvilia.ads

import android.content.Context

import com.telvilia.ads.tools.AdIdUtil

object CoupangAds {
    var specialParameterForWidgetId = true
    /**
     * Null until init runs, and writable only through init.
     */
    var affiliateId: String? = null
        private set
    var subId: String? = null
        private set
    const val versionCode = 2
    const val versionName = "1.0.1"
    fun init(context: Context, affiliateId: String, subId: String? = null): CoupangAds {
        CoupangAds.affiliateId = affiliateId
        CoupangAds.subId = subId
        ContextUtils.init(context)
        AdIdUtil.determineAdvertisingInfo()
        return this
    }
}
