/*
 * Stand-in for the IGAWorks AdPopcorn SSP ad SDK (not served by any registry): a plain replacement, no
 * network. A banner view: loadAd fills it at once (posted on the main
 * thread) with a coloured bar saying "Ad" and reports OnBannerAdReceiveSuccess; a tap reports
 * OnBannerAdClicked; stopAd empties it. With AdPlaceholder.fill off, loadAd reports OnBannerAdReceiveFailed.
 */
package com.igaworks.ssp.part.banner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.banner.listener.IBannerEventCallbackListener;

import standin.AdPlaceholder;

public class AdPopcornSSPBannerAd extends FrameLayout {

    private String placementId;
    private IBannerEventCallbackListener listener;
    private boolean stopped;

    public AdPopcornSSPBannerAd(Context context) {
        super(context);
    }

    public AdPopcornSSPBannerAd(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public void setBannerEventCallbackListener(IBannerEventCallbackListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        stopped = false;
        AdPlaceholder.post(new Runnable() {
            @Override
            public void run() {
                if (stopped) return;
                if (!AdPlaceholder.fill) {
                    if (listener != null) listener.OnBannerAdReceiveFailed(new SSPErrorCode(SSPErrorCode.NO_AD, "no fill"));
                    return;
                }
                removeAllViews();
                TextView ad = new TextView(getContext());
                ad.setText("Ad");
                ad.setTextColor(Color.WHITE);
                ad.setGravity(Gravity.CENTER);
                ad.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                        getResources().getDisplayMetrics());
                ad.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.OnBannerAdClicked();
                    }
                });
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, height));
                if (listener != null) listener.OnBannerAdReceiveSuccess();
            }
        });
    }

    public void stopAd() {
        stopped = true;
        removeAllViews();
    }
}
