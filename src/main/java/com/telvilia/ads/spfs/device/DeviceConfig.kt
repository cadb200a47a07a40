package com.telvilia.ads.spfs.device

/**
 * Device values sent with each ad request; adId is filled in by AdIdUtil once it is known.
 */
object DeviceConfig {
    /**
     * Empty until AdIdUtil sets it. Volatile, so a value written on one thread is seen by requests
     * on another.
     */
    @Volatile
    var adId: String = ""
}
