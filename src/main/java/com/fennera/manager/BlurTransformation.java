/*
 * A Glide bitmap transformation that shrinks the source to a quarter of its size on each side and
 * blurs it. The blur runs two rounds of box-blur passes, first along rows and then along columns,
 * over one packed ARGB array, and the small bitmap is returned. equals, hashCode and the disk
 * cache key depend only on the radius, so Glide can reuse a cached result made with the same
 * radius.
 */
package com.fennera.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** Blurs an image: a box blur of the given radius, run twice each way over a quarter-size copy. */
public class BlurTransformation extends BitmapTransformation {
    private static final String ID = "com.fennera.manager.BlurTransformation";
    private static final int SAMPLING = 4;
    private final int mRadius;

    public BlurTransformation(Context context, int radius) {
        mRadius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
        // For example, a 1000x600 source becomes 250x150, and a side shorter than 4 px keeps 1 px
        // rather than 0.
        int width = Math.max(1, source.getWidth() / SAMPLING);
        int height = Math.max(1, source.getHeight() / SAMPLING);
        // The copy is mutable and ARGB_8888, so getPixels and setPixels work on packed 32-bit ARGB
        // ints.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 2; pass++) {
            // Row pass: lines are width long, and the next row starts width pixels on.
            blur(pixels, width, height, 1, width);
            // Column pass: lines are height long, each step moves down one row (width), and the
            // next column starts 1 pixel on.
            blur(pixels, height, width, width, 1);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + mRadius).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).mRadius == mRadius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + mRadius;
    }

    /** One box-blur pass along lines of length pixels; step walks a line, lineStep goes to the next one. */
    private void blur(int[] pixels, int length, int lines, int step, int lineStep) {
        // Each line is copied first so its averages use the values from before this pass, not
        // pixels already written in it.
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < length; i++)
                line[i] = pixels[start + i * step];
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // The window is clipped at the ends, so n shrinks there; with radius 2, i=0
                // averages k=0..2 (n=3), and an inner pixel averages 5.
                for (int k = Math.max(0, i - mRadius); k <= Math.min(length - 1, i + mRadius); k++, n++) {
                    int c = line[k];
                    // >>> keeps the alpha byte unsigned; >> would sign-extend opaque pixels.
                    a += c >>> 24;
                    r += (c >> 16) & 0xFF;
                    g += (c >> 8) & 0xFF;
                    b += c & 0xFF;
                }
                // Integer division truncates each channel average, and n is at least 1 because k=i
                // is always in range.
                pixels[start + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
