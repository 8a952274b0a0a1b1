/*
 * Prints, rather than checks, the size a more-games button gets from 240x80 layout params, then
 * the size of the float-view dialog a click opens and the text of its first content child.
 */
package com.jalvatia.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Example: puts a more-games button on a plain activity's screen, lays it out, clicks it and
 * prints what shows. Run: mvn -q test -Dtest=MoreGameButtonExample
 */
@RunWith(RobolectricTestRunner.class)
public class MoreGameButtonExample {

    @Test
    public void example() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MoreGameButton button = new MoreGameButton(activity, "placement-1");
        activity.addContentView(button, new ViewGroup.LayoutParams(240, 80));
        // Idling runs the queued layout pass, so width and height are no longer zero when printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("button laid out at " + button.getWidth() + "x" + button.getHeight() + " px");

        button.performClick();
        // The click shows a Dialog, and ShadowDialog returns the last one shown.
        Dialog floatView = ShadowDialog.getLatestDialog();
        System.out.println("float view " + floatView.getWindow().getAttributes().width + "x"
                + floatView.getWindow().getAttributes().height + " px, showing:");
        System.out.println(((TextView) ((ViewGroup) floatView.findViewById(android.R.id.content)).getChildAt(0)).getText());
    }
}
