// Stand-in for Crashlytics crash reporting, which no registry here serves: it only writes
// what the app reports to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void setUserIdentifier(String identifier) {
        Log.i(TAG, "usuario id: " + identifier);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "usuario: " + name);
    }
}
