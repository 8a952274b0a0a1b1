/*
 * Parses the store's purchase JSON once, in the constructor, into final fields and keeps the raw
 * string for toString.
 */
package com.elletor.smashangels.PurchaseUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An in-app purchase, read from the purchase JSON the store returns.
 */
public class Purchase {
    private final String mOriginalJson;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        // getString throws JSONException when productId or purchaseToken is missing, so such JSON
        // never yields a Purchase.
        mSku = json.getString("productId");
        // optString gives the empty string when the payload is absent, so getDeveloperPayload
        // never returns null.
        mDeveloperPayload = json.optString("developerPayload");
        mToken = json.getString("purchaseToken");
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
