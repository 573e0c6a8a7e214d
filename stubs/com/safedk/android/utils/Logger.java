// Stand-in for the SafeDK ad-monitoring SDK (not served by any registry): it watches nothing.
package com.safedk.android.utils;

import android.util.Log;

public class Logger {
    public static void d(String message) {
        Log.d("SafeDK", message);
    }
}
