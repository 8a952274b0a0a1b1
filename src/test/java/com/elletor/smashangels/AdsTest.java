/*
 * Robolectric tests of the game's ad calls: banner showing and hiding, an interstitial shown and
 * reloaded after closing, a failed load with no network, and hiding with nothing shown. Each call
 * is followed by draining the main looper, so UI work it posts has run before the asserts.
 * Outcomes are read from view state, the latest dialog and log lines that TestHost records by tag.
 */
package com.elletor.smashangels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.elletor.utils.ads;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Runs every task queued on the paused main looper, so work a call posted to the UI thread
     * finishes before the next check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showBannerShowsItAndHideBannerHidesItAndRequestsANewAd() {
        SmashAngels activity = TestHost.launch().get();
        AdView adView = SmashAngelsTest.banner(activity).getAdView();
        ads.gAd.setupBanner(ads.BANNER_ADMOB, "YOUR_AD_UNIT_ID");
        assertEquals(2, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());

        ads.showBanner();
        idle();
        assertEquals(View.VISIBLE, adView.getVisibility());

        ads.hideBanner();
        idle();
        assertEquals(View.GONE, adView.getVisibility());
        // Two loadAd lines: one from the first load and one requested when the banner was hidden.
        assertEquals(2, TestHost.logs("AdView").stream().filter(msg -> msg.startsWith("loadAd")).count());
    }

    @Test
    public void showInterstitialShowsTheLoadedAdAndClosingItLoadsTheNext() {
        TestHost.launch();

        ads.showInterstitial();
        idle();
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        assertTrue(TestHost.logs("adsAdMobInterstitial").contains("Interstital Ad opened"));

        interstitial.dismiss();
        idle();
        // Two load entries: one at launch and one started when the dismissed ad closed, as the two
        // "loaded done" lines confirm.
        assertEquals(2, TestHost.logs("InterstitialAd").size());
        assertEquals(2, TestHost.logs("adsAdMobInterstitial").stream().filter("Interstital Ad loaded done"::equals).count());
    }

    @Test
    public void withTheNetworkOffTheInterstitialFailsAndShowDoesNothing() {
        TestHost.networkOff();
        TestHost.launch();
        // The failure is already logged during launch, before any show is asked for.
        assertTrue(TestHost.logs("adsAdMobInterstitial").contains("Failed to load interstital ad due to network error"));

        ads.showInterstitial();
        idle();
        // With no ad loaded, showInterstitial opens no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void hideInterstitialShowsNone() {
        TestHost.launch();
        ads.hideInterstitial();
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(TestHost.logs("adsAdMobInterstitial").contains("Interstital Ad opened"));
    }
}
