/*
 * Debug logging under one tag; debug() reports whether that tag logs at DEBUG level.
 */
package com.android.common;

import android.util.Log;

public class SdkLog {
    public static boolean debug() {
        return Log.isLoggable("SdkLog", Log.DEBUG);
    }

    public static void log(String message) {
        Log.d("SdkLog", message);
    }
}
