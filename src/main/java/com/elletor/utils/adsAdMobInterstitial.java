/*
 * Creates a full-screen ad, starts loading it at once and reloads it each time it is closed, so
 * show can be called repeatedly. Load results are reported only through debug and error log lines.
 * show displays the ad only when a load has finished; otherwise the call is dropped, not queued.
 */
package com.elletor.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class adsAdMobInterstitial {
    public static final String TAG = "adsAdMobInterstitial";
    private InterstitialAd mInterstitialAd;
    /**
     * Set to the latest instance. The close handler reloads through it, so with several instances
     * only the newest is reloaded.
     */
    public static adsAdMobInterstitial ref;
    public adsAdMobInterstitial(Context ctx, String configId)
    {
        mInterstitialAd = new InterstitialAd(ctx);
        mInterstitialAd.setAdUnitId(configId);
        ref = this;
        mInterstitialAd.setAdListener(new AdListener() { // Simple listener
            // for display
            // errors
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.d(TAG, "Interstital Ad loaded done");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                String errorReason = "unkown errors";
                // Maps the known request error codes to text; for example ERROR_CODE_NO_FILL logs
                // "no ad fills", and any other code keeps the default text.
                switch (errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    errorReason = "internal error";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    errorReason = "invalid ad request";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    errorReason = "network error";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    errorReason = "no ad fills";
                    break;
                }
                Log.e(TAG,
                        "Failed to load interstital ad due to " + errorReason);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
                Log.d(TAG, "Interstital Ad opened");
            }

            @Override
            public void onAdClosed() {
                Log.d(TAG, "admob interstitial ads closed. Request a new one");
                // Without this new request the ad would stay unloaded after one showing, and later
                // show calls would do nothing.
                ref.getInterstitial().loadAd(new AdRequest.Builder().build());
            }
        });

        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    protected InterstitialAd getInterstitial()
    {
        return mInterstitialAd;
    }

    public void show()
    {
        if (mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
    }

    public void close()
    {
    }
}
