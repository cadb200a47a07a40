package com.rentanix.adlib.exad;

import com.rentanix.adlib.platform.AdPlatformRegistry;

/**
 * Gets exactly one answer per ExAdClient load, on the main thread.
 */
public interface ExAdListener extends AdPlatformRegistry.AdAnswer {
}
