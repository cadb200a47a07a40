/*
 * A small replacement for the com.imgmodule data source type (the library is not served): where an image came
 * from, as Glide 4.16.0 reports it.
 */
package com.imgmodule.load;

public enum DataSource {
    LOCAL, REMOTE, DATA_DISK_CACHE, RESOURCE_DISK_CACHE, MEMORY_CACHE
}
