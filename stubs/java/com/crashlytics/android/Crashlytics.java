// Stand-in for com.crashlytics.android.Crashlytics (not served; no crash-report service here):
// log writes the message to Logcat.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void log(String msg) {
        Log.w("Crashlytics", msg);
    }
}
