/*
 * Wraps a single ad view in a full-width, top-centred layout. The constructor maps a size code to
 * an ad size, starts loading right away and keeps the ad hidden until showAdView. hideAdView hides
 * it and requests a fresh ad, so the next show can display new content.
 */
package com.elletor.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class adsAdMobBanner extends LinearLayout
{
    public static final int BANNER = 0;
    public static final int FULL_BANNER = 1;
    public static final int SMART_BANNER = 2;
    public static final int MEDIUM_RECTANGLE = 3;
    public static final int LEADERBOARD = 4;
    public static final int WIDE_SKYSCRAPER = 5;

    private AdView mAdView;
    private Context mContext;

    public static final String TAG = "adsAdMobBanner";

    public adsAdMobBanner(Context context, int nAdSize, String admobKey)
    {
        super(context);

        mContext = context;
        mAdView = new AdView(mContext);
        mAdView.setAdUnitId(admobKey);

        // Codes 0 to 5 map one to one onto the size constants; any other code leaves the ad size
        // unset.
        switch(nAdSize)
        {
            case BANNER:
                mAdView.setAdSize(AdSize.BANNER);
                break;
            case FULL_BANNER:
                mAdView.setAdSize(AdSize.FULL_BANNER);
                break;
            case SMART_BANNER:
                mAdView.setAdSize(AdSize.SMART_BANNER);
                break;
            case MEDIUM_RECTANGLE:
                mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                break;
            case LEADERBOARD:
                mAdView.setAdSize(AdSize.LEADERBOARD);
                break;
            case WIDE_SKYSCRAPER:
                mAdView.setAdSize(AdSize.WIDE_SKYSCRAPER);
                break;
        }

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad.
        mAdView.loadAd(adRequest);
        // Loading starts while hidden, so the slot takes no space until a show call.
        mAdView.setVisibility(GONE);
        addView(mAdView);
        setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Exposed so lifecycle calls such as pause, resume and destroy can reach the ad view.
     */
    public AdView getAdView()
    {
        return mAdView;
    }

    public void showAdView()
    {
        mAdView.setVisibility(VISIBLE);
    }

    public void hideAdView()
    {
        mAdView.setVisibility(GONE);
        // Requesting a new ad while hidden means the view holds a newer ad when shown again,
        // provided that load has finished.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    public void destroy()
    {
        mAdView.destroy();
    }
}
