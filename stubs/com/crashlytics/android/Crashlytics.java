// Stand-in for the crash reporting SDK (not served by any registry): nothing is ever reported.
package com.crashlytics.android;

import analytics.crash.sdk.core.SdkKit;

public class Crashlytics extends SdkKit {
}
