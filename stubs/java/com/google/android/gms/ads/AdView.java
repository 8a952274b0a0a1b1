/*
 * Stand-in for Google's mobile ads SDK: a banner. A load is answered on the main looper and fails
 * when the device has no connected network; a loaded banner shows a plain placeholder of its size.
 * Each call is logged under the tag "AdView".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

public class AdView extends View {
    private static final String TAG = "AdView";

    private String mAdUnitId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdSize mAdSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void loadAd(AdRequest request) {
        Log.d(TAG, "loadAd " + mAdUnitId);
        mHandler.post(() -> {
            if (AdRequest.canBeAnswered(getContext())) {
                Log.d(TAG, "ad loaded");
                setBackgroundColor(Color.rgb(255, 193, 7));
            } else {
                Log.d(TAG, "ad failed to load: network error");
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAdSize == null) {
            setMeasuredDimension(0, 0);
            return;
        }
        int width = mAdSize.width < 0 ? MeasureSpec.getSize(widthMeasureSpec) : dp(mAdSize.width);
        setMeasuredDimension(width, dp(mAdSize.height));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void pause() {
        Log.d(TAG, "pause");
    }

    public void resume() {
        Log.d(TAG, "resume");
    }

    public void destroy() {
        Log.d(TAG, "destroy");
        setBackground(null);
    }
}
