/*
 * Stand-in for the more-games ad SDK: the ad behind MoreGameButton. A load is answered on the main
 * looper with onReceiveAd, or onFailedToReceiveAd when the device has no connected network. The
 * float view is a plain dialog of the given scale of the screen listing the more games as
 * placeholder text, reported by onPresentScreen and, once dismissed, onDismissScreen.
 */
package com.jalvatia.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Window;
import android.widget.TextView;

import com.jalvatia.exception.PBException;
import com.jalvatia.k.g;
import com.jalvatia.listener.AdListener;

public class MoreGameAd {
    private static final String TAG = "MoreGameAd";

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private Dialog floatView;

    public MoreGameAd(Activity activity) {
        this.activity = activity;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        g.a(TAG, "loadAd");
        handler.post(() -> {
            NetworkInfo network = ((ConnectivityManager) activity
                    .getSystemService(Activity.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network != null && network.isConnected()) {
                adListener.onReceiveAd();
            } else {
                adListener.onFailedToReceiveAd(new PBException(2002, "network unavailable."));
            }
        });
    }

    public void showFloatView(Activity activity, double scale, String placementId) throws PBException {
        if (placementId == null || placementId.isEmpty()) {
            throw new PBException(2001, "placementId is empty.");
        }
        TextView games = new TextView(activity);
        games.setText("More games\n\nGame 1\nGame 2\nGame 3");
        games.setTextColor(Color.BLACK);
        games.setBackgroundColor(Color.rgb(187, 222, 251));
        floatView = new Dialog(activity);
        floatView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        floatView.setContentView(games);
        floatView.setOnDismissListener(dialog -> adListener.onDismissScreen());
        floatView.show();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        floatView.getWindow().setLayout((int) (metrics.widthPixels * scale), (int) (metrics.heightPixels * scale));
        g.a(TAG, "float view " + placementId + " at scale " + scale);
        adListener.onPresentScreen();
    }

    public void destroy() {
        g.a(TAG, "destroy");
        if (floatView != null) {
            floatView.dismiss();
        }
    }
}
