// Stand-in for Google Mobile Ads (not served by any registry): no ad is ever shown; loads fail with "no fill".
package com.google.android.gms.ads;

/** The older SDK's listener under its minified names: d() = onAdLoaded, a() = onAdClosed. */
public abstract class AdListener {
    public void d() {
    }

    public void a() {
    }
}
