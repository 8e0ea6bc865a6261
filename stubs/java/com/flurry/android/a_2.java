// Stand-in for Flurry Analytics' session calls (obfuscated FlurryAgent, a = onStartSession, b = onEndSession): sends nothing; writes to logcat.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class a_2 {
    private static final String TAG = "Flurry";

    private a_2() {
    }

    public static void a(Context context) {
        Log.d(TAG, "session start");
    }

    public static void b(Context context) {
        Log.d(TAG, "session end");
    }
}
