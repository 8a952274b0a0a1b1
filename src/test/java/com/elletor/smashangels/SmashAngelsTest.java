/*
 * Robolectric tests that start SmashAngels through TestHost.launch and check its setup and
 * teardown. They read the view tree, the window flags, the activity's static helpers and the log
 * lines the ad and billing helpers write. The game view is the first child of the container that
 * is the content view's first child. The banner is the content view's second child.
 */
package com.elletor.smashangels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elletor.utils.adsAdMobBanner;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SmashAngelsTest {

    /** The banner SmashAngels adds over the game view. */
    static adsAdMobBanner banner(SmashAngels activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (adsAdMobBanner) content.getChildAt(1);
    }

    @Test
    public void startsWithTheGameViewKeptOnAndItsServices() {
        SmashAngels activity = TestHost.launch().get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        View gameView = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(gameView instanceof Cocos2dxGLSurfaceView);
        Object configChooser = ReflectionHelpers.getField(gameView, "mEGLConfigChooser");
        // The GL view's config chooser is read by reflection; it must ask for an 8-bit stencil
        // size.
        assertEquals(8, (int) ReflectionHelpers.getField(configChooser, "mStencilSize"));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        assertTrue(SmashAngels.sGameHelper.isSignedIn());
        assertTrue(TestHost.logs("SmashAngels").contains("Setup finished."));
        assertTrue(SmashAngels.sIabHelper.isIabSetuped());
        // The banner's AdView starts hidden even though the app has already created it.
        assertEquals(View.GONE, banner(activity).getAdView().getVisibility());
        assertTrue(TestHost.logs("adsAdMobInterstitial").contains("Interstital Ad loaded done"));
    }

    @Test
    public void pauseResumeReachTheBannerAndDestroyReleasesBillingAndBanner() {
        ActivityController<SmashAngels> controller = TestHost.launch();

        controller.pause();
        assertTrue(TestHost.logs("AdView").contains("pause"));
        controller.resume();
        // Two resume lines, one from setup's resume and one from this call, show that every
        // activity resume reaches the banner.
        assertEquals(2, TestHost.logs("AdView").stream().filter("resume"::equals).count());

        controller.pause().stop().destroy();
        assertNull(SmashAngels.sIabHelper);
        // Destroy unbinds exactly one service connection, the billing binding TestHost offered,
        // and the billing helper is set to null before that.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertTrue(TestHost.logs("AdView").contains("destroy"));
    }
}
