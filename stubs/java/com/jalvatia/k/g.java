/*
 * Stand-in for the more-games ad SDK: its log.
 */
package com.jalvatia.k;

import android.util.Log;

public class g {
    public static void a(String tag, String message) {
        Log.d(tag, message);
    }
}
