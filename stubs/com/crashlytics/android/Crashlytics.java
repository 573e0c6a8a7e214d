// Stand-in for the crash reporting SDK (not served by any registry): nothing is ever reported.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
