package com.rentanix.adlib.dynamicad;

import com.rentanix.adlib.platform.AdPlatformRegistry;

/**
 * Gets exactly one answer per DynamicAdClient.loadAd, on the main thread.
 */
public interface DynamicAdListener extends AdPlatformRegistry.AdAnswer {
}
