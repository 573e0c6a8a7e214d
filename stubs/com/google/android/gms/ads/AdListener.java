// Stand-in for Google Mobile Ads (not served by any registry): no ad is ever shown; loads fail with "no fill".
package com.google.android.gms.ads;

/** The older SDK's listener : the two callbacks the code overrides. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
