/*
 * Stand-in for Google's mobile ads SDK: a full-screen ad. A load is answered on the main looper,
 * failing with the network error when the device has no connected network; a loaded ad shows as a
 * plain full-screen dialog, reports opened, and reports closed when the player dismisses it.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId;
    private AdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
        mContext = context;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.d(TAG, "loadAd " + mAdUnitId);
        mHandler.post(() -> {
            mLoaded = AdRequest.canBeAnswered(mContext);
            if (mLoaded) {
                mAdListener.onAdLoaded();
            } else {
                mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        TextView ad = new TextView(mContext);
        ad.setText("Interstitial ad\n(tap back to close)");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(13, 71, 161));
        ad.setGravity(Gravity.CENTER);
        Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> mAdListener.onAdClosed());
        dialog.show();
        mAdListener.onAdOpened();
    }
}
