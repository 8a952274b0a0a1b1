/*
 * Robolectric tests of the purchase path from SmashAngels through IabHelper against the
 * InAppBillingStore service. The default store does not pay, so a purchase ends in failure; an
 * unbindable store makes setup fail with code 3 and a purchase shows the disabled alert; a paying
 * store returns data whose signature fails the check, yet consuming the parsed purchase reports
 * completion, and a flow cancelled with no data fails. TestHost.nativeCalls lists, in order, the
 * callbacks the game received.
 */
package com.elletor.smashangels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStore;
import com.elletor.smashangels.PurchaseUtil.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void theUnpaidStoreCancelsAndTheGameHearsFailure() {
        TestHost.launch();
        SmashAngels.purchaseProduct("coins100");
        assertEquals(Arrays.asList("onPurchaseFailed"), TestHost.nativeCalls());
    }

    @Test
    public void withNoStoreTheAlertShowsAndTheGameHearsFailure() {
        // Makes bindService return false for the store's action, so startSetup reports code 3 at
        // once.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(InAppBillingStore.ACTION);
        Robolectric.buildActivity(SmashAngels.class).setup();
        assertTrue(TestHost.logs("SmashAngels").contains(
                "Problem setting up in-app billing: IabResult: Billing service unavailable on device. (response 3)"));

        SmashAngels.purchaseProduct("coins100");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SmashAngels.acty.getString(R.string.iab_disabled),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(Arrays.asList("onPurchaseFailed"), TestHost.nativeCalls());
    }

    @Test
    public void aPaidPurchaseFailsVerificationConsumptionCompletesItAndACancelledOneFails() throws Exception {
        // Installed before the activity is built, so setup binds to this paying store.
        TestHost.installStore(new InAppBillingStore(RuntimeEnvironment.getApplication()) {
            @Override
            protected boolean paid() {
                return true;
            }
        });
        SmashAngels activity = Robolectric.buildActivity(SmashAngels.class).setup().get();

        SmashAngels.purchaseProduct("coins100");
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(SmashAngels.RC_REQUEST, request.requestCode);
        // The intent the store saved in its PendingIntent serves as the store's answer to the
        // flow.
        Intent storeResult = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();

        // A request code other than the flow's gives false and leaves the flow pending for the
        // real result below.
        assertFalse(SmashAngels.sIabHelper.handleActivityResult(5001, Activity.RESULT_OK, storeResult));
        activity.onActivityResult(SmashAngels.RC_REQUEST, Activity.RESULT_OK, storeResult);
        assertTrue(TestHost.logs("SmashAngels").contains("onActivityResult handled by IABUtil."));
        assertTrue(TestHost.logs("SmashAngels").contains(
                "Purchase finished: IabResult: Signature verification failed. (response -1003), purchase: null"));
        assertEquals(Arrays.asList("onPurchaseFailed"), TestHost.nativeCalls());

        // Parsing the same JSON directly builds a Purchase without the signature check, so
        // consumption can be tested.
        Purchase purchase = new Purchase(storeResult.getStringExtra("INAPP_PURCHASE_DATA"));
        SmashAngels.sIabHelper.consumeAsync(purchase, activity.mConsumeFinishedListener);
        // consumeAsync reports from a worker thread through the main looper, so the test waits
        // until the second callback arrives.
        TestHost.idleUntil(() -> TestHost.nativeCalls().size() == 2);
        assertEquals(Arrays.asList("onPurchaseFailed", "onPurchaseCompleted coins100"), TestHost.nativeCalls());

        // The player backs out of the store's screen, which answers with no data.
        SmashAngels.purchaseProduct("coins100");
        // RESULT_CANCELED with null data becomes -1005 in handleActivityResult, so the game hears
        // a failure.
        activity.onActivityResult(SmashAngels.RC_REQUEST, Activity.RESULT_CANCELED, null);
        assertEquals("onPurchaseFailed", TestHost.nativeCalls().get(2));
    }
}
