// Stand-in for the crash reporting SDK (not served by any registry): nothing is ever reported.
package analytics.crash.sdk.core;

import android.content.Context;

public class CrashSdk {
    public static void init(CrashSdk sdk) {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder setKits(SdkKit[] kits) {
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            return this;
        }

        public CrashSdk build() {
            return new CrashSdk();
        }
    }
}
