package com.telvilia.ads

import android.content.Context

/**
 * Holds the application context given to CoupangAds.init for the helpers that need one.
 */
object ContextUtils {
    /**
     * Reading before init throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
        private set

    fun init(context: Context) {
        // The application context is kept rather than an activity, so no activity is held past its
        // life. The fallback covers a context that has none.
        ContextUtils.context = context.applicationContext ?: context
    }
}
