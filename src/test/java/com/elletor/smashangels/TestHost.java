package com.elletor.smashangels;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The host's part: the installed store, the network, starting SmashAngels, and reading the logs. */
final class TestHost {

    /** Hands the store to bindService for the billing intent, as the installed store would. */
    static void installStore(InAppBillingStore store) {
        Intent intent = new Intent(InAppBillingStore.ACTION).setPackage(InAppBillingStore.PACKAGE);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(InAppBillingStore.PACKAGE, InAppBillingStore.class.getName()), store);
    }

    /** Installs the unpaid store and starts SmashAngels through create, start and resume. */
    static ActivityController<SmashAngels> launch() {
        installStore(new InAppBillingStore(RuntimeEnvironment.getApplication()));
        return Robolectric.buildActivity(SmashAngels.class).setup();
    }

    static void networkOff() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** What the native game heard. */
    static List<String> nativeCalls() {
        return logs("cocos2dcpp");
    }

    /** Idles the main looper until the condition holds, for work begun on another thread. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not reached");
    }
}
