/*
 * Runs all ads for one activity across Google Mobile Ads, AdPopcorn SSP and AdlibManager. onCreate
 * must run first: it initialises the SDKs and creates and preloads the reward video, the level-up
 * interstitials, the adlib exit dialog and the exit interstitial that the show methods use.
 * onResume, onPause and onDestroy forward lifecycle calls to adlibManager. The level-up and exit
 * flows pick a start source with rotating counters. When a source has no ad ready, they request a
 * new one and fall back to the next source, and they report to the caller through AdLoadCallback.
 */
package com.galrerel.piggy2048.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.igaworks.ssp.AdPopcornSSP;
import com.igaworks.ssp.SSPErrorCode;
import com.igaworks.ssp.part.banner.AdPopcornSSPBannerAd;
import com.igaworks.ssp.part.interstitial.AdPopcornSSPInterstitialAd;
import com.igaworks.ssp.part.interstitial.listener.IInterstitialLoadEventCallbackListener;
import com.igaworks.ssp.part.interstitial.listener.IInterstitialShowEventCallbackListener;
import com.igaworks.ssp.part.video.AdPopcornSSPRewardVideoAd;
import com.igaworks.ssp.part.video.listener.IRewardVideoAdEventCallbackListener;
import com.galrerel.piggy2048.R;
import com.rentanix.adlib.AdlibManager;
import com.rentanix.adlib.dlg.AdlibDialogAdListener;

import java.util.HashMap;

public class AdController {

    private InterstitialAd levelupInterstitialAdmob;
    private AdlibManager adlibManager;
    private AdPopcornSSPInterstitialAd levelupInterstitialIgawork;
    private AdPopcornSSPInterstitialAd exitInterstitialIgawork;
    /**
     * Counts level-up requests; levelupindex % 4 + 1 gives start sources 1, 2, 3, 4, 1 and so on.
     * After int overflow the remainder can be negative: for example, -2147483647 % 4 + 1 is -2,
     * which lands in the default branch.
     */
    private int levelupindex = 0;
    /**
     * exitindex % 2 + 1 alternates the exit flow's start source between 1 and 2.
     */
    private int exitindex = 0;


    public void onCreate(Activity activity) {
        // The completion listener is empty, so nothing here waits for initialisation before the
        // loads below.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // The user id is set only on first initialisation, to the current time in milliseconds as
        // text.
        if (!AdPopcornSSP.isInitialized(activity)) {
            AdPopcornSSP.init(activity);
            AdPopcornSSP.setUserId(activity, System.currentTimeMillis() + "");
        }
        rewardVideoIgawork = new AdPopcornSSPRewardVideoAd(activity);
        rewardVideoIgawork.setPlacementId("YOUR_REWARD_VIDEO_PLACEMENT_ID");
        // Preloaded here so the first showRewardVideo call can find an ad ready.
        rewardVideoIgawork.loadAd();

        this.levelupInterstitialAdmob = new InterstitialAd(activity);
        this.levelupInterstitialAdmob.setAdUnitId(activity.getString(R.string.ad_admob_inter_levelup));
        levelupInterstitialAdmob.loadAd(new AdRequest.Builder().build());

        adlibManager = new AdlibManager(activity.getString(R.string.ad_adlib_key));
        adlibManager.onCreate(activity);
        // Test mode is off, so live adlib ads are requested.
        adlibManager.setAdlibTestMode(false);

        this.levelupInterstitialIgawork = new AdPopcornSSPInterstitialAd(activity);
        this.levelupInterstitialIgawork.setPlacementId(activity.getString(R.string.ad_igax_inter_levelup));
        levelupInterstitialIgawork.loadAd();
        // Requests the adlib dialog used by the exit flow; no adlib interstitial is requested in
        // this method, only after a level-up miss on source 2.
        adlibManager.requestAdDialog(new Handler());

        exitInterstitialIgawork = new AdPopcornSSPInterstitialAd(activity);
        exitInterstitialIgawork.setPlacementId(activity.getString(R.string.ad_igax_inter_end));
        HashMap<String, Object> CustomVar = new HashMap<String, Object>();
        CustomVar.put("isEndingAd", true);
        CustomVar.put("hideCloseBtn", false);
        CustomVar.put("endingTextGravity", Gravity.CENTER);
        CustomVar.put("closeBtnTopMargin", 50);
        // An alpha of 0x4D over black makes the ending screen background about 30 percent opaque.
        CustomVar.put("backgroundColor", Color.parseColor("#4D000000"));
        CustomVar.put("endingTextColor", Color.parseColor("#ffffff"));
        CustomVar.put("endingTextSize", 16);
        CustomVar.put("endingText", activity.getString(R.string.backtoclose));
        exitInterstitialIgawork.setCustomExtras(CustomVar);
        // This listener only logs. A failed load is retried only when a later finishAppAd call
        // finds the ad not loaded.
        exitInterstitialIgawork.setInterstitialLoadEventCallbackListener(new IInterstitialLoadEventCallbackListener() {
            @Override
            public void OnInterstitialLoaded() {
                Log.d("tag", "OnInterstitialLoaded: uig ");
            }

            @Override
            public void OnInterstitialReceiveFailed(SSPErrorCode errCode) {
                Log.d("tag", "OnInterstitialReceiveFailed: " + errCode.getErrorMessage());
            }
        });
        exitInterstitialIgawork.loadAd();
    }

    public void onResume(Activity activity) {
        adlibManager.onResume(activity);
    }

    public void onPause(Activity activity) {
        adlibManager.onPause(activity);
    }

    public void onDestroy(Activity activity) {
        adlibManager.onDestroy(activity);
        // AdPopcornSSP.destroy is a static call, not tied to this activity.
        AdPopcornSSP.destroy();
    }

    public void showBanner(View igwaBannerView) {
        // A new banner is created and added to the container on every call, so calling twice
        // stacks two banners. igwaBannerView must be a ViewGroup for the cast.
        adViewBannerIgwa = new AdPopcornSSPBannerAd(igwaBannerView.getContext());
        adViewBannerIgwa.setPlacementId(igwaBannerView.getContext().getString(R.string.ad_igax_banner));
        adViewBannerIgwa.setBannerEventCallbackListener(new AdBannerListener(this));
        ((ViewGroup) igwaBannerView).addView(adViewBannerIgwa, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        adViewBannerIgwa.loadAd();
    }

    public void showRewardVideo(Context context, final AdLoadCallback adLoadCallback) {
        // The listener is replaced on each call, so only the latest adLoadCallback hears events.
        rewardVideoIgawork.setRewardVideoAdEventCallbackListener(new IRewardVideoAdEventCallbackListener() {
            @Override
            public void OnRewardVideoAdLoadFailed(SSPErrorCode errCode) {
                // A failed load is retried at once, without telling the caller.
                rewardVideoIgawork.loadAd();
            }

            @Override
            public void OnRewardVideoAdLoaded() {

            }

            @Override
            public void OnRewardVideoAdOpened() {
                adLoadCallback.onAdOpen();
            }


            @Override
            public void OnRewardVideoAdOpenFalied() {
                // A failed open is reported as onAdClose, so the caller carries on.
                adLoadCallback.onAdClose();
            }

            @Override
            public void OnRewardVideoPlayCompleted(int totalAmount, boolean isCouponCampaign) {

            }

            @Override
            public void OnRewardVideoAdClicked() {

            }


            @Override
            public void OnRewardVideoAdClosed() {
                // The caller gets onAdClose before the next video starts loading.
                // OnRewardVideoPlayCompleted is empty, so the reward amount is not passed on.
                adLoadCallback.onAdClose();
                rewardVideoIgawork.loadAd();
            }

        });

        if (rewardVideoIgawork.isReady()) {
            rewardVideoIgawork.showAd();
        } else {
            // When no video is ready, this call only starts a load. The later
            // OnRewardVideoAdLoaded is empty, so adLoadCallback gets no event from it.
            rewardVideoIgawork.loadAd();
        }


    }

    /**
     * Created in onCreate; showRewardVideo reuses this one object for every request.
     */
    AdPopcornSSPRewardVideoAd rewardVideoIgawork;

    /**
     * Read by AdBannerListener; assigned in showBanner.
     */
    AdPopcornSSPBannerAd adViewBannerIgwa;

    public void showLevelupInterstitial(Context context, final AdLoadCallback adLoadCallback) {
        // Rotates the start source per call while trying at most three sources: starting at 2
        // tries 2, 3 and 4, and starting at 4 tries 4, 1 and 2.
        showLevelupInterstitial(levelupindex++ % 4 + 1, 3, context, adLoadCallback);
    }

    /**
     * index picks the source: 1 is levelupInterstitialIgawork, 2 is adlibManager, 3 and 4 are
     * levelupInterstitialAdmob. attemptsLeft is the number of attempts left. Each miss starts a load for
     * that source and moves to the next, wrapping from 4 to 1. With index 1 and attemptsLeft 3, sources
     * 1, 2 and 3 are tried; then onAdOpen and onAdClose fire at once so the caller can carry on.
     */
    private void showLevelupInterstitial(int index, int attemptsLeft, Context context, final AdLoadCallback adLoadCallback) {
        if (attemptsLeft <= 0) {
            adLoadCallback.onAdOpen();
            adLoadCallback.onAdClose();
            return;
        }
        switch (index) {
            case 1:
                // The show listener is set before showAd on every use, so it points at the current
                // callback.
                if (this.levelupInterstitialIgawork.isLoaded()) {
                    this.levelupInterstitialIgawork.setInterstitialShowEventCallbackListener(new IInterstitialShowEventCallbackListener() {

                        @Override
                        public void OnInterstitialClosed(int closeType) {
                            levelupInterstitialIgawork.loadAd();
                            adLoadCallback.onAdClose();
                        }

                        @Override
                        public void OnInterstitialOpened() {
                            adLoadCallback.onAdOpen();
                        }

                        @Override
                        public void OnInterstitialOpenFailed(SSPErrorCode errorCode) {
                            // Treated as a miss: reload and try the next source.
                            levelupInterstitialIgawork.loadAd();
                            showLevelupInterstitial(2, attemptsLeft - 1, context, adLoadCallback);
                        }

                        @Override
                        public void OnInterstitialClicked() {

                        }

                    });
                    this.levelupInterstitialIgawork.showAd();
                } else {
                    levelupInterstitialIgawork.loadAd();
                    showLevelupInterstitial(2, attemptsLeft - 1, context, adLoadCallback);
                }
                break;
            case 2:
                if (adlibManager.isLoadedInterstitial()) {
                    Log.e("adlog", "show alib");
                    // new Handler() binds to the calling thread's Looper, so this must run on a
                    // thread that has one. Only the closed and showed messages reach the caller;
                    // any other message is ignored.
                    adlibManager.showInterstitial(new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            switch (msg.what) {
                                case AdlibManager.INTERSTITIAL_CLOSED:
                                    // The next adlib interstitial is requested before the caller
                                    // is told the ad closed.
                                    adlibManager.loadFullInterstitialAd(context);
                                    adLoadCallback.onAdClose();
                                    break;
                                case AdlibManager.INTERSTITIAL_SHOWED:
                                    adLoadCallback.onAdOpen();
                                    break;
                            }
                        }
                    });
                } else {
                    adlibManager.loadFullInterstitialAd(context);
                    showLevelupInterstitial(3, attemptsLeft - 1, context, adLoadCallback);
                }

                break;
            case 3:

                // Sources 3 and 4 both use levelupInterstitialAdmob and differ only in the next
                // source tried on a miss, so this object gets two of every four start slots.
                if (levelupInterstitialAdmob.isLoaded()) {
                    levelupInterstitialAdmob.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            adLoadCallback.onAdOpen();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Reloading before onAdClose lets the next level-up find an ad ready.
                            levelupInterstitialAdmob.loadAd(new AdRequest.Builder().build());
                            adLoadCallback.onAdClose();
                        }
                    });
                    levelupInterstitialAdmob.show();
                } else {
                    levelupInterstitialAdmob.loadAd(new AdRequest.Builder().build());
                    showLevelupInterstitial(4, attemptsLeft - 1, context, adLoadCallback);
                }
                break;

            case 4:
                if (levelupInterstitialAdmob.isLoaded()) {
                    levelupInterstitialAdmob.setAdListener(new AdListener() {
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            adLoadCallback.onAdOpen();
                        }


                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            levelupInterstitialAdmob.loadAd(new AdRequest.Builder().build());
                            adLoadCallback.onAdClose();
                        }
                    });
                    levelupInterstitialAdmob.show();
                } else {

                    levelupInterstitialAdmob.loadAd(new AdRequest.Builder().build());
                    showLevelupInterstitial(1, attemptsLeft - 1, context, adLoadCallback);
                }
                break;
            // Only reached with an index outside 1 to 4, which the public overload produces only
            // after levelupindex overflows.
            default:
                adLoadCallback.onAdOpen();
                adLoadCallback.onAdClose();
        }
    }

    /**
     * index 1 is the adlib dialog and 2 is exitInterstitialIgawork; attemptsLeft is the number of
     * attempts left. In this flow, onAdOpen alone means no ad was shown. onAdClose follows the
     * dialog's right button, or an interstitial close with closeType 0 or 2.
     */
    private void finishAppAd(int index, int attemptsLeft, Context context, AdLoadCallback adLoadCallback) {

        if (attemptsLeft <= 0) {
            adLoadCallback.onAdOpen();
            return;
        }
        switch (index) {
            case 1:
                // A right click reports onAdClose. A left click only requests a new dialog and
                // sends the caller no event, so the exit flow stops there.
                if (adlibManager.isAvailableAdDialog()) {
                    Log.e("adlog", "show alib");
                    adlibManager.showAdDialog(context.getString(R.string.cancle), context.getString(android.R.string.ok), context.getString(R.string.exit_game), null, new AdlibDialogAdListener() {

                        @Override
                        public void onRightClicked() {
                            adLoadCallback.onAdClose();
                        }

                        @Override
                        public void onLeftClicked() {
                            adlibManager.requestAdDialog(new Handler());
                        }
                    });
                } else {
                    adlibManager.requestAdDialog(new Handler());
                    finishAppAd(2, attemptsLeft - 1, context, adLoadCallback);
                }
                break;
            case 2:
                if (exitInterstitialIgawork.isLoaded()) {
                    exitInterstitialIgawork.setInterstitialShowEventCallbackListener(new IInterstitialShowEventCallbackListener() {
                        // Showing the ad sends nothing to the caller, since in this flow onAdOpen
                        // means no ad was shown.
                        @Override
                        public void OnInterstitialOpened() {

                        }

                        @Override
                        public void OnInterstitialOpenFailed(SSPErrorCode errorCode) {
                            // Unlike the level-up flow, a failed open does not fall back to the
                            // dialog; the caller is told the ad closed.
                            adLoadCallback.onAdClose();
                        }

                        @Override
                        public void OnInterstitialClosed(int closeType) {
                            if (closeType == 2 || closeType == 0) {
                                adLoadCallback.onAdClose();
                            } else {
                                // Any other close type reloads the ad and sends the caller
                                // nothing.
                                exitInterstitialIgawork.loadAd();
                            }
                        }

                        @Override
                        public void OnInterstitialClicked() {
                        }
                    });
                    exitInterstitialIgawork.showAd();
                } else {
                    exitInterstitialIgawork.loadAd();
                    finishAppAd(1, attemptsLeft - 1, context, adLoadCallback);
                }
                break;
            default:
                adLoadCallback.onAdOpen();
        }
    }

    /**
     * Each source that is not ready is requested now for later use. If neither is ready, onAdOpen
     * fires at once. Otherwise the start source alternates between calls: exitindex 0 gives source
     * 1, and the next call gives 2. With 2 attempts, each source is tried at most once before
     * giving up.
     */
    public void finishAppAd(final Context context, final AdLoadCallback adLoadCallback) {
        int index = 0;
        // index counts the ready sources, from 0 to 2, and is only tested against zero below.
        if (adlibManager.isAvailableAdDialog()) {
            Log.e("AD", "load succss adlibManager  req");
            index++;
        } else {
            Log.e("AD", "adlib dialog req");
            adlibManager.requestAdDialog(new Handler());
        }
        if (exitInterstitialIgawork.isLoaded()) {
            Log.e("AD", "load succss igwax  req");
            index++;
        } else {
            Log.e("AD", "igwax  req");
            exitInterstitialIgawork.loadAd();
        }

        if (index > 0) {
            // The start source may be one that is not ready; with 2 attempts the flow then reaches
            // the ready one. For example, exitindex 1 gives source 2. If only the dialog is ready,
            // source 2 misses and reloads, and source 1 then shows the dialog.
            finishAppAd(exitindex++ % 2 + 1, 2, context, adLoadCallback);
        } else {
            adLoadCallback.onAdOpen();
        }
    }
}
