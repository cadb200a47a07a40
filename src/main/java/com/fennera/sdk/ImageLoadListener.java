/*
 * Glide listener for the bacon image request made in InterstitialDialog.updateUI. A failed load
 * reports "No Image" once, dismisses the dialog and records the site in BaconDB when isBacon is
 * set. A ready image defers a PaletteCheckRunnable, which checks the image's average color before
 * showing the dialog.
 */
package com.fennera.sdk;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fennera.db.BaconDB;

class ImageLoadListener implements RequestListener<Drawable> {
    final InterstitialDialog dialog;
    final boolean isBacon;
    final String siteName;
    final String siteUrl;
    final ImageView imageView;

    ImageLoadListener(InterstitialDialog dialog, boolean isBacon, String siteName, String siteUrl, ImageView imageView) {
        this.dialog = dialog;
        this.isBacon = isBacon;
        this.siteName = siteName;
        this.siteUrl = siteUrl;
        this.imageView = imageView;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        if (dialog.mInterstitialAdCallback != null && !dialog.isFail) {
            dialog.isFail = true;
            dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
        }
        dialog.dismiss();
        // The site is stored on failure as well; PaletteCheckRunnable stores it again after a
        // successful show.
        if (isBacon) {
            BaconDB baconDB = new BaconDB(dialog.mContext);
            baconDB.insertInstallIcon(siteName, siteUrl);
        }
        // Returning false leaves the normal failure handling to Glide and its target.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        try {
            // Posting defers the check until after this callback has returned, by which time Glide
            // has set the drawable on imageView, which the check reads.
            new Handler().post(new PaletteCheckRunnable(this));
        } catch (Exception e) {
            e.printStackTrace();
            if (dialog.mInterstitialAdCallback != null && !dialog.isFail) {
                dialog.isFail = true;
                dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
            }
            dialog.dismiss();
        }
        return false;
    }
}
