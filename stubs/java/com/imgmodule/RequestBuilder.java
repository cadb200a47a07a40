/*
 * A small replacement for the com.imgmodule request builder (the library is not served). Glide 4.16.0 does the
 * work: it downloads or reads the image off the main thread, samples it down to the view (or the screen while
 * the view has no size yet), runs the transformation, caches it, answers the listener on the main thread and
 * then sets the bitmap on the view (so the view holds a BitmapDrawable), and a later into() on the same view
 * cancels the earlier request. The last scale option chosen sets the view's scale type; a transformation
 * (e.g. a blur) is applied on top of it.
 */
package com.imgmodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.imgmodule.load.DataSource;
import com.imgmodule.load.Transformation;
import com.imgmodule.load.engine.ImageModuleException;
import com.imgmodule.request.RequestListener;
import com.imgmodule.request.target.Target;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class RequestBuilder<T> {
    private final Context context;
    private final Object model;
    private ImageView.ScaleType scaleType;
    private DownsampleStrategy downsample = DownsampleStrategy.DEFAULT;
    private Transformation transformation;
    private RequestListener<T> listener;

    RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public RequestBuilder<T> fitCenter() {
        scaleType = ImageView.ScaleType.FIT_CENTER;
        downsample = DownsampleStrategy.FIT_CENTER;
        return this;
    }

    public RequestBuilder<T> centerCrop() {
        scaleType = ImageView.ScaleType.CENTER_CROP;
        downsample = DownsampleStrategy.CENTER_OUTSIDE;
        return this;
    }

    public RequestBuilder<T> centerInside() {
        scaleType = ImageView.ScaleType.CENTER_INSIDE;
        downsample = DownsampleStrategy.CENTER_INSIDE;
        return this;
    }

    /** Images are set without a fade anyway. */
    public RequestBuilder<T> dontAnimate() {
        return this;
    }

    public RequestBuilder<T> transform(Transformation transformation) {
        this.transformation = transformation;
        return this;
    }

    public RequestBuilder<T> listener(RequestListener<T> listener) {
        this.listener = listener;
        return this;
    }

    public void into(final ImageView view) {
        if (scaleType != null) {
            view.setScaleType(scaleType);
        }
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        com.bumptech.glide.RequestBuilder<Bitmap> request = Glide.with(context).asBitmap().load(model)
                .downsample(downsample).override(width, height).dontAnimate();
        request = transformation == null ? request.dontTransform() : request.transform(new GlideTransformation(transformation));
        if (listener != null) {
            request = request.listener(new ListenerAdapter<>(listener, context, view));
        }
        request.into(view);
    }

    /** The target handed to the listener: the view the image goes into. */
    static final class ViewTarget<T> implements Target<T> {
        final ImageView view;

        ViewTarget(ImageView view) {
            this.view = view;
        }
    }

    /** Passes Glide's answers on to the caller's listener, with the bitmap as a BitmapDrawable. */
    static final class ListenerAdapter<T> implements com.bumptech.glide.request.RequestListener<Bitmap> {
        private final RequestListener<T> listener;
        private final Context context;
        private final Target<T> target;

        ListenerAdapter(RequestListener<T> listener, Context context, ImageView view) {
            this.listener = listener;
            this.context = context;
            this.target = new ViewTarget<>(view);
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Bitmap> glideTarget,
                                    boolean isFirstResource) {
            return listener.onLoadFailed(new ImageModuleException(e == null ? "load failed" : e.getMessage(), e),
                    model, target, isFirstResource);
        }

        @Override
        @SuppressWarnings("unchecked")
        public boolean onResourceReady(Bitmap resource, Object model, com.bumptech.glide.request.target.Target<Bitmap> glideTarget,
                                       com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
            T drawable = (T) new BitmapDrawable(context.getResources(), resource);
            return listener.onResourceReady(drawable, model, target, DataSource.valueOf(dataSource.name()), isFirstResource);
        }
    }

    /** Runs a com.imgmodule Transformation as a Glide bitmap transformation. */
    static final class GlideTransformation extends BitmapTransformation {
        private final Transformation transformation;

        GlideTransformation(Transformation transformation) {
            this.transformation = transformation;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return transformation.transform(toTransform);
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {
            messageDigest.update(("imgmodule:" + transformation.getClass().getName() + ":" + transformation.hashCode())
                    .getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof GlideTransformation && ((GlideTransformation) o).transformation.equals(transformation);
        }

        @Override
        public int hashCode() {
            return transformation.hashCode();
        }
    }
}
