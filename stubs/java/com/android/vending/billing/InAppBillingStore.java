/*
 * Stand-in for Google Play's billing service, the store itself. It supports in-app billing API 3
 * for the "inapp" type and answers unpaid: every buy intent is answered with the user-cancelled
 * response. Only when paid() answers true does it hand a buy intent, whose intent carries the
 * store's result (response code, purchase data and signature; the store holds no developer key,
 * so the signature is empty). It consumes only the purchases it sold. The host hands it to
 * bindService for ACTION in PACKAGE, as the installed store would.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class InAppBillingStore extends IInAppBillingService.Stub {
    public static final String ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";

    private static final String TAG = "InAppBillingStore";
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private final Context mContext;
    private final Set<String> mSoldTokens = Collections.synchronizedSet(new HashSet<>());

    public InAppBillingStore(Context context) {
        mContext = context;
    }

    /** Whether the player pays for what is asked; this store never does. */
    protected boolean paid() {
        return false;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        if (!paid()) {
            Log.d(TAG, "getBuyIntent " + sku + ": not paid, user cancelled");
            answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return answer;
        }
        String token = UUID.randomUUID().toString();
        Map<String, Object> purchase = new LinkedHashMap<>();
        purchase.put("orderId", "order-" + token);
        purchase.put("packageName", packageName);
        purchase.put("productId", sku);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("developerPayload", developerPayload);
        purchase.put("purchaseToken", token);
        mSoldTokens.add(token);
        Log.d(TAG, "getBuyIntent " + sku + ": sold, token " + token);

        Intent result = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE)
                .putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", new JSONObject(purchase).toString())
                .putExtra("INAPP_DATA_SIGNATURE", "");
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(mContext, 0, result, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        boolean sold = mSoldTokens.remove(purchaseToken);
        Log.d(TAG, "consumePurchase " + purchaseToken + (sold ? ": consumed" : ": not owned"));
        return sold ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
    }
}
