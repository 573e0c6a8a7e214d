// Stand-in for Google Mobile Ads (not served by any registry): no ad is ever shown; loads fail with "no fill".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final LoadAdError NO_FILL = new LoadAdError("No fill: ads are not part of this build");

    public LoadAdError(String message) {
        super(message);
    }
}
