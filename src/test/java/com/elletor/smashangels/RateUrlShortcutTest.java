/*
 * Robolectric tests of three game features. The rate dialog's title, message, icon and buttons are
 * checked, and each button's outcome reaches the game as onRateDone: true after the store page
 * returns OK, false for feedback or later. openUrl starts a VIEW intent, or shows a toast when no
 * activity can open it. Building addShortCut twice broadcasts the shortcut request only once, with
 * the name, icon resource and launch intent checked.
 */
package com.elletor.smashangels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.elletor.utils.addShortCut;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RateUrlShortcutTest {

    /**
     * Opens the dialog through the game's call and returns it once the posted show has run.
     */
    private static AlertDialog rateDialog() {
        SmashAngels.rate();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        // Clicks and then drains the main looper, so the button's handler and whatever it posts
        // have run.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateDialogAndItsThreeButtons() {
        SmashAngels activity = TestHost.launch().get();
        ShadowActivity shadowActivity = shadowOf(activity);

        AlertDialog dialog = rateDialog();
        assertEquals(activity.getString(R.string.appRateTitle), shadowOf(dialog).getTitle());
        assertEquals(activity.getString(R.string.appRateText), shadowOf(dialog).getMessage());
        assertNotNull(((ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
        assertEquals(activity.getString(R.string.appRateLoveBtn), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(activity.getString(R.string.appRateFeedbackBtn), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
        assertEquals(activity.getString(R.string.appRateLaterBtn), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult store = shadowActivity.getNextStartedActivityForResult();
        // The positive button opens the game's store page for result.
        assertEquals("market://details?id=com.elletor.smashangels", store.intent.getDataString());
        // Feeding RESULT_OK back for that intent is what makes the game report true.
        shadowActivity.receiveResult(store.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("onRateDone true"), TestHost.nativeCalls());

        click(rateDialog(), DialogInterface.BUTTON_NEUTRAL);
        // The neutral button starts a send intent, for feedback, not for result.
        assertEquals(Intent.ACTION_SEND, shadowActivity.getNextStartedActivity().getAction());
        click(rateDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Neutral and negative each report false, after the earlier true.
        assertEquals(Arrays.asList("onRateDone true", "onRateDone false", "onRateDone false"), TestHost.nativeCalls());
    }

    @Test
    public void openUrlStartsTheViewIntentOrToastsWhenNothingOpensIt() throws Exception {
        ShadowActivity activity = shadowOf(TestHost.launch().get());

        SmashAngels.openUrl("https://games.example/smash");
        // openUrl starts the intent off the calling thread, so the test waits until an activity
        // has been started.
        TestHost.idleUntil(() -> activity.peekNextStartedActivity() != null);
        Intent view = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://games.example/smash", view.getDataString());

        // With activity checking on, starting an intent that nothing resolves fails, so the second
        // openUrl ends in the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SmashAngels.openUrl("https://games.example/smash");
        TestHost.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No Internet Explorer!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortcutIsRequestedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        new addShortCut(app, SmashAngels.class, "Smash Angels", R.drawable.icon);
        new addShortCut(app, SmashAngels.class, "Smash Angels", R.drawable.icon);

        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Exactly one broadcast, so the second construction requested no shortcut.
        assertEquals(1, broadcasts.size());
        Intent request = broadcasts.get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", request.getAction());
        assertEquals("Smash Angels", request.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        // The icon is sent as a resource name of the form package:type/name.
        assertEquals("com.elletor.smashangels:drawable/icon", icon.resourceName);
        Intent launch = request.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SmashAngels.class.getName(), launch.getComponent().getClassName());
        // The shortcut's launch intent targets SmashAngels with the main action.
        assertEquals(Intent.ACTION_MAIN, launch.getAction());
    }
}
