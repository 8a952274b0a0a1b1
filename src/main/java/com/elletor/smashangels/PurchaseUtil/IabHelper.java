/*
 * Binds to the store's billing service, runs one purchase flow at a time and consumes purchases on
 * a worker thread. startSetup has to connect before launchPurchaseFlow or consumeAsync run, since
 * both call through mService, which is set only once the service connects. launchPurchaseFlow
 * records the request code, listener and payload. handleActivityResult matches on that request
 * code, clears the listener so the flow is answered once, then checks the response, the data, the
 * signature and the JSON, in that order, before building a Purchase. dispose unbinds and drops the
 * service and any pending listener.
 */
package com.elletor.smashangels.PurchaseUtil;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Sells consumable in-app products through Google Play's billing service (API 3). Purchases are
 * accepted only when their signature verifies against the app's public key.
 */
public class IabHelper {

    /**
     * Called once the bind outcome is known: with isBillingSupported's answer after connecting, or
     * with code 3 at once when binding fails.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * info is null unless result is a success; every failure path, in launchPurchaseFlow or
     * handleActivityResult, passes null.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * consumeAsync always calls this on the main thread, whatever thread started the consume.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    // The store's response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * handleActivityResult reports this store code as IABHELPER_USER_CANCELLED, not as itself.
     */
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // This helper's own codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * Used both when the data or signature extra is missing and when the signed JSON fails to
     * parse; IabResult counts any code but 0 as failure.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    /**
     * Reported when startIntentSenderForResult throws.
     */
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    /**
     * Covers both a non-OK activity result and the store's own cancel code.
     */
    public static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * The only product type this helper asks about, in setup and in buy requests.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    private static final int API_VERSION = 3;

    private final Context mContext;
    /**
     * The Base64 public key; verifyPurchase decodes it again on each check.
     */
    private final String mSignatureBase64;
    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";

    /**
     * True only after isBillingSupported answered 0; a RemoteException or any other code leaves it
     * false, and dispose clears it.
     */
    private boolean mSetupDone = false;
    /**
     * Null until onServiceConnected, and again after a disconnect or dispose.
     */
    private IInAppBillingService mService;
    /**
     * Kept only when bindService returned true, so dispose unbinds only a binding that was made.
     */
    private ServiceConnection mServiceConn;

    // The purchase flow in progress
    private int mRequestCode;
    /**
     * Non-null while a flow waits for its result; handleActivityResult clears it before answering,
     * so a repeat of the same result returns false.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;
    /**
     * Not cleared when a flow ends, so verifyDeveloperPayload compares against the last flow that
     * got a buy intent.
     */
    private String mPayload;

    /**
     * @param base64PublicKey the app's public key from the store, an X.509 RSA key in Base64
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    /**
     * Binds to the store's billing service and reports whether it supports in-app billing.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // Wraps the binder in the AIDL proxy that the service calls go through.
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // A RemoteException is reported as -1001, so setup then fails with that code.
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response,
                        mSetupDone ? "Setup successful." : "In-app billing v3 not supported"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the package makes the bind intent explicit, so only that package's service can
        // answer it.
        serviceIntent.setPackage("com.android.vending");
        // On true the result arrives later through onServiceConnected; on false the listener hears
        // code 3 at once and mServiceConn stays null.
        if (mContext.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            mServiceConn = connection;
        } else {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public boolean isIabSetuped() {
        return mSetupDone;
    }

    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        if (mServiceConn != null) {
            // Unbinds only when a connection was kept; a failed bind has nothing to release.
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        // With the listener gone, a later handleActivityResult returns false.
        mPurchaseListener = null;
    }

    /**
     * Asks the store for a buy intent and starts it for result with requestCode; the result must
     * be passed to handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        logDebug("Constructing buy intent for " + sku);
        try {
            // The bundle carries RESPONSE_CODE and, when that is 0, the BUY_INTENT PendingIntent.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            // The flow's state is recorded only after a 0 response, so a refused request leaves
            // any earlier flow's state as it was.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                logError("Unable to buy item, error response: " + response);
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Recorded before the store's screen starts, so handleActivityResult can match its
            // answer.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPayload = extraData;
            // The three zeros are flagsMask, flagsValues and extraFlags; the empty Intent is the
            // fill-in intent.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            logError("SendIntentException while launching purchase flow for sku " + sku);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            logError("RemoteException while launching purchase flow for sku " + sku);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Handles the store's answer to the purchase flow. Returns false when requestCode is not the
     * one the flow was started with.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before anything else, so each flow is answered exactly once.
        mPurchaseListener = null;
        if (data == null) {
            // No data, as when the player backs out of the store's screen: read as no extras.
            data = new Intent();
        }

        // A missing RESPONSE_CODE counts as 0, so the outcome then rests on resultCode and the
        // extras: RESULT_CANCELED with no data gives -1005.
        int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        logDebug("Purchase result " + resultCode + ", response " + responseCode + ", data " + purchaseData);

        IabResult result;
        Purchase purchase = null;
        // Traced: RESULT_OK with store code 1 gives -1005; RESULT_OK with any other nonzero code
        // passes that code through as a failure.
        if (resultCode != Activity.RESULT_OK || responseCode == BILLING_RESPONSE_RESULT_USER_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (responseCode != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(responseCode, "Problem purchasing item.");
        } else if (purchaseData == null || dataSignature == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Store returned null purchase data or signature");
        } else if (!verifyPurchase(purchaseData, dataSignature)) {
            result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
        } else {
            try {
                // Purchase needs productId and purchaseToken; if either is absent the
                // JSONException becomes IABHELPER_BAD_RESPONSE.
                purchase = new Purchase(purchaseData);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        // Runs on the thread that delivered the activity result.
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    // Checks signature, in Base64, over signedData with SHA1withRSA and the app's public key.
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is read as an X.509 encoding of an RSA public key.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes());
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            logError("Signature verification failed: " + e);
            return false;
        }
    }

    /**
     * True when the purchase carries the payload given to launchPurchaseFlow.
     */
    public boolean verifyDeveloperPayload(Purchase purchase) {
        // False when no flow has stored a payload, including when extraData was null; a purchase
        // with no payload has the empty string from optString.
        return mPayload != null && mPayload.equals(purchase.getDeveloperPayload());
    }

    /**
     * Consumes the purchase off the UI thread, so it can be bought again, and reports to the
     * listener on the UI thread.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        // Created on the calling thread, but bound to the main looper, so the listener runs on the
        // main thread wherever consumeAsync was called.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                try {
                    // consumePurchase is a blocking call to the store, which is why it runs on its
                    // own thread.
                    int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, (response == BILLING_RESPONSE_RESULT_OK
                            ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku());
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku());
                }
                final IabResult consumeResult = result;
                // The result is handed back through the main-thread handler, not called from the
                // worker.
                handler.post(new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, consumeResult);
                    }
                });
            }
        }).start();
    }

    /**
     * AlertDialog needs an Activity context to show, so mContext must be one for this to work.
     */
    public void alert(String message) {
        new AlertDialog.Builder(mContext).setMessage(message).setNeutralButton("OK", null).create().show();
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(mDebugTag, msg);
        }
    }

    private void logError(String msg) {
        // Always logged, whatever enableDebugLogging set; only the tag comes from it.
        Log.e(mDebugTag, "In-app billing error: " + msg);
    }
}
