// Stand-in for com.safedk.android.utils.Logger, the logger the build-time ad instrumentation calls:
// it writes to android.util.Log.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
