/*
 * Checks a loaded bacon image, then shows the dialog. An average color of 0xFFFFFF fails the ad
 * with "No Image" and dismisses. Otherwise, if the host activity is visible, the dialog is shown
 * through showDialog() and the site is stored in BaconDB.
 */
package com.fennera.sdk;

import android.graphics.drawable.BitmapDrawable;

import com.fennera.db.BaconDB;

class PaletteCheckRunnable implements Runnable {
    final ImageLoadListener listener;
    PaletteCheckRunnable(ImageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // A null drawable skips the color check and goes straight to showing.
        if (listener.imageView.getDrawable() != null) {
            int value = CommonUtils.getAverageColor(((BitmapDrawable) listener.imageView.getDrawable()).getBitmap());
            // 0xFFFFFF from getAverageColor is treated as an empty image.
            if (value == 0xFFFFFF) {
                if (listener.dialog.mInterstitialAdCallback != null && !listener.dialog.isFail) {
                    listener.dialog.isFail = true;
                    listener.dialog.mInterstitialAdCallback.onLoadedAdInfo(false, "No Image");
                }
                listener.dialog.dismiss();
                return;
            }
        }

        if (CommonUtils.isActivityVisible(listener.dialog.mContext)) {
            // showDialog() skips the overridden show(), which would go through the cache and
            // adapter logic again.
            listener.dialog.showDialog();
            BaconDB baconDB = new BaconDB(listener.dialog.mContext);
            baconDB.insertInstallIcon(listener.siteName, listener.siteUrl);
        }
    }
}
