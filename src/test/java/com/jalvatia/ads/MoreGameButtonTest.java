/*
 * Robolectric tests of MoreGameButton on a plain activity. They cover the ad it loads when built,
 * the badge digit it draws, the float-view dialog a click opens, the scale bounds, the listener
 * callbacks, inflation from a layout and teardown on detach. The helpers place a button in the
 * content view and idle the main looper so layout runs. They also capture the strings onDraw
 * passes to drawText and record listener callbacks, in call order, into one events list.
 */
package com.jalvatia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elletor.smashangels.R;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoreGameButtonTest {
    private Activity activity;
    /**
     * Filled by recorder() listeners; JUnit builds a new test instance per test, so each test
     * starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text the button draws: the badge's digit, or nothing. */
    private static List<String> drawnText(MoreGameButton button) {
        List<String> drawn = new ArrayList<>();
        // A Canvas over a 200x100 bitmap that records each drawText string instead of drawing it;
        // other drawing still reaches the bitmap.
        button.onDraw(new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        });
        return drawn;
    }

    private MoreGameButton placed(MoreGameButton button) {
        // Fixed 200x100 px params, then idle so the layout pass runs before any click.
        activity.addContentView(button, new ViewGroup.LayoutParams(200, 100));
        idle();
        return button;
    }

    private AdListener recorder() {
        return new AdListener() {
            public void onDismissScreen() { events.add("dismiss"); }
            public void onFailedToReceiveAd(PBException e) { events.add("failed " + e.getErrorCode()); }
            public void onPresentScreen() { events.add("present"); }
            public void onReceiveAd() { events.add("receive"); }
        };
    }

    @Test
    public void loadsItsAdAndDrawsTheBadgeOnTheFirstDayOnly() throws Exception {
        MoreGameButton first = new MoreGameButton(activity, "placement-1");
        // The constructor itself starts the ad load, so loadAd is the first MoreGameAd log line.
        assertTrue(ShadowLog.getLogsForTag("MoreGameAd").get(0).msg.equals("loadAd"));
        List<String> badge = drawnText(first);
        assertEquals(1, badge.size());
        assertTrue(badge.get(0).matches("[1-9]"));

        // A second button with the same placement draws no text, so whatever marks the badge as
        // seen outlives the first instance.
        assertEquals(Arrays.asList(), drawnText(new MoreGameButton(activity, "placement-1")));
    }

    @Test
    public void clickOpensTheFloatViewAtTheScaleAndClearsTheBadge() throws Exception {
        MoreGameButton button = placed(new MoreGameButton(activity, "placement-1"));
        // At scale 1 the float view's window width must equal the display width in pixels.
        button.setScale(1);
        button.performClick();

        Dialog floatView = ShadowDialog.getLatestDialog();
        assertTrue(floatView.isShowing());
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, floatView.getWindow().getAttributes().width);
        assertEquals(Arrays.asList(), drawnText(button));
    }

    @Test
    public void clickWithNoPlacementLogsTheCodeAndKeepsTheBadge() throws Exception {
        // A null placement makes the click fail with code 2001; the button logs it rather than
        // throwing, and the badge stays drawn.
        MoreGameButton button = placed(new MoreGameButton(activity, (String) null));
        button.performClick();

        assertEquals("show moregame ad failed:2001", ShadowLog.getLogsForTag("MoreGameButton").get(0).msg);
        assertEquals(1, drawnText(button).size());
    }

    @Test
    public void setScaleRefusesValuesOutsideTheBound() throws Exception {
        MoreGameButton button = new MoreGameButton(activity, "placement-1");
        // 0.5 is below and 1.01 just above the accepted range, so each throws PBException 2007;
        // the value 1 is accepted in the click test.
        for (float scale : new float[] {0.5f, 1.01f}) {
            try {
                button.setScale(scale);
                fail("scale " + scale + " accepted");
            } catch (PBException e) {
                assertEquals(2007, e.getErrorCode());
            }
        }
    }

    @Test
    public void adCallbacksReachTheListener() throws Exception {
        MoreGameButton button = new MoreGameButton(activity, "placement-1");
        button.setAdListener(recorder());
        placed(button).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        idle();

        // With no active network, a second button's load fails with 2002 and reaches its own
        // recorder once the looper idles.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        new MoreGameButton(activity, "placement-1").setAdListener(recorder());
        idle();
        // The first button's load, its float view opening and its dismissal come first, then the
        // second button's failure.
        assertEquals(Arrays.asList("receive", "present", "dismiss", "failed 2002"), events);
    }

    @Test
    public void inflatingReadsThePlacementAndNeedsAnActivity() {
        MoreGameButton button = placed((MoreGameButton) LayoutInflater.from(activity).inflate(R.layout.more_games, null));
        button.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        try {
            // The application context is not an Activity; the inflater wraps the PBException, so
            // the loop walks the causes until it finds it.
            LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.more_games, null);
            fail("inflated without an Activity");
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (!(cause instanceof PBException)) {
                cause = cause.getCause();
            }
            assertEquals(2008, ((PBException) cause).getErrorCode());
        }
    }

    @Test
    public void detachingDestroysTheAd() throws Exception {
        MoreGameButton button = placed(new MoreGameButton(activity, "placement-1"));
        button.performClick();
        Dialog floatView = ShadowDialog.getLatestDialog();

        ((ViewGroup) button.getParent()).removeView(button);
        // Removing the button from its parent closes the float view it opened.
        assertFalse(floatView.isShowing());
    }
}
