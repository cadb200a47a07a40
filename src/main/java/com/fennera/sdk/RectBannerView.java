/*
 * A rectangle banner built in two steps. The constructor parses the dp size from the banner type.
 * setMainLayout creates the child views, with the title pinned to the bottom and the image filling
 * the space above it. updateUI then fills them from one ad, so it must come after setMainLayout,
 * or its first setText fails and is caught. A tap opens the chosen link through
 * Utils.getBrowserPackageName.
 */
package com.fennera.sdk;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fennera.manager.Utils;

import org.json.JSONObject;

import java.net.URLDecoder;

/**
 * A rectangle banner ("BANNER_300x250": width x height in dp) drawn from an ad response: the
 * ad's image with its title below; a tap opens the ad's link.
 */
public class RectBannerView extends RelativeLayout {
    private final int mWidthDp;
    private final int mHeightDp;
    private ImageView mImage;
    private TextView mTitle;

    public RectBannerView(Context context, String bannerType) {
        super(context);
        // "BANNER_300x250" becomes "300x250" and then ["300", "250"]; a type without two numbers
        // throws from the constructor.
        String[] size = bannerType.substring(bannerType.indexOf('_') + 1).split("x");
        mWidthDp = Integer.parseInt(size[0]);
        mHeightDp = Integer.parseInt(size[1]);
    }

    public RectBannerView setBannerUnitId(String unitId) {
        return this;
    }

    /** Sizes the banner and lays out its image and title. */
    public void setMainLayout(String adJson) {
        // The size is given as LinearLayout params, converted from dp to pixels.
        setLayoutParams(new LinearLayout.LayoutParams(Utils.convertDpToPx(getContext(), mWidthDp),
                Utils.convertDpToPx(getContext(), mHeightDp)));
        setBackgroundColor(Color.WHITE);
        // Clearing first keeps a second call from stacking another title and image.
        removeAllViews();

        mTitle = new TextView(getContext());
        // The image's ABOVE rule refers to the title by id, so the title needs one.
        mTitle.setId(View.generateViewId());
        mTitle.setTextColor(Color.BLACK);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setMaxLines(2);
        int padding = Utils.convertDpToPx(getContext(), 4);
        mTitle.setPadding(padding, padding, padding, padding);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(ALIGN_PARENT_BOTTOM);
        addView(mTitle, titleParams);

        mImage = new ImageView(getContext());
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageParams.addRule(ABOVE, mTitle.getId());
        addView(mImage, imageParams);
    }

    /** Shows the first ad of the response (or the bacon entry itself). */
    public void updateUI(String adJson, boolean isBacon) {
        try {
            JSONObject ad = new JSONObject(adJson);
            if (!isBacon)
                ad = ad.getJSONArray("client").getJSONObject(0).getJSONArray("data").getJSONObject(0);

            String title = ad.optString("pnm");
            // A bacon title comes from site_title, which is URL-decoded here; other ads use
            // site_name.
            if (TextUtils.isEmpty(title))
                title = isBacon ? URLDecoder.decode(ad.optString("site_title"), "UTF-8") : ad.optString("site_name");
            mTitle.setText(title);

            // Images are tried in this order: 300x250, then 250x250, then the generic img.
            String[] images = {ad.optString("mimg_300_250"), ad.optString("mimg_250_250"), ad.optString("img")};
            for (String image : images) {
                // The text after the last dot is the extension, so "a/b.png" gives "png". The test
                // is case-sensitive, so "PNG" is skipped, and if no entry matches the image stays
                // empty.
                String type = image.substring(image.lastIndexOf(".") + 1);
                if (type.equals("jpg") || type.equals("png") || type.equals("gif")) {
                    Glide.with(getContext()).load(image).centerCrop().dontAnimate().into(mImage);
                    break;
                }
            }

            // Bacon ads link through drc_link; other ads use drcUrl and fall back to purl when it
            // is empty.
            final String link = isBacon ? ad.optString("drc_link")
                    : TextUtils.isEmpty(ad.optString("drcUrl")) ? ad.optString("purl") : ad.optString("drcUrl");
            final boolean bacon = isBacon;
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no link, a tap does nothing.
                    if (!TextUtils.isEmpty(link))
                        Utils.getBrowserPackageName(getContext(), link, bacon);
                }
            });
        } catch (Exception e) {
            // A parse error leaves in place whatever was set before it, such as a title without an
            // image or an earlier click listener.
            e.printStackTrace();
        }
    }
}
