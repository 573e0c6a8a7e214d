// Stand-in for the SafeDK ad-monitoring SDK (not served by any registry): it watches nothing.
package com.safedk.android.internal;

import android.app.Application;

public class DexBridge {
    public static void appClassOnCreateBefore(Application application) {
    }
}
