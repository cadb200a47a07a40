/*
 * Sends Glide's image loads to a test server. install replaces Glide's registry entry for GlideUrl
 * to InputStream with a factory that builds this loader around the server's base URL. For each
 * request, the loader keeps only the host and path of the original URL, puts them after base and
 * TelviliaServerStandIn.IMAGE_PREFIX, and fetches that with Glide's HttpUrlFetcher.
 */
package com.telvilia.ads;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.net.URI;

import standin.TelviliaServerStandIn;

/**
 * Test only: keeps Glide's image requests on this machine. Through Glide's registry, every http(s) image
 * URL is fetched from the stand-in instead, as IMAGE_PREFIX + host + path.
 */
public final class LocalImages implements ModelLoader<GlideUrl, InputStream> {
    private final String base;

    private LocalImages(String base) {
        this.base = base;
    }

    public static void install(Context context, String serverBaseUrl) {
        // replace drops the loaders Glide had for this pair, so each GlideUrl load goes through
        // this factory.
        Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class,
                new ModelLoaderFactory<GlideUrl, InputStream>() {
                    @Override
                    public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factory) {
                        return new LocalImages(serverBaseUrl);
                    }

                    @Override
                    public void teardown() {
                    }
                });
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        URI uri = URI.create(model.toStringUrl());
        // Scheme, port and query are dropped. For host h and path /a/b.png the fetch goes to base
        // + IMAGE_PREFIX + h/a/b.png.
        GlideUrl local = new GlideUrl(base + TelviliaServerStandIn.IMAGE_PREFIX + uri.getHost() + uri.getPath());
        // The original model stays the cache key, while the fetch goes to local with a 2500 ms
        // timeout.
        return new LoadData<>(model, new HttpUrlFetcher(local, 2500));
    }

    @Override
    public boolean handles(GlideUrl model) {
        // Claims every GlideUrl, so every load is rewritten by buildLoadData.
        return true;
    }
}
