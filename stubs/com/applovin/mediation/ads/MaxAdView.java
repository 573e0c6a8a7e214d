// Stand-in for the AppLovin MAX SDK (not served by any registry): no ad is ever shown; loads fail with "no fill".
package com.applovin.mediation.ads;

import android.app.Activity;
import android.view.View;

import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

/** An empty banner view: loadAd reports "no fill" to its listener. */
public class MaxAdView extends View {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void startAutoRefresh() {
    }

    public void loadAd() {
        if (listener == null) return;
        listener.onAdLoadFailed(adUnitId, new MaxError() {
            public int getCode() {
                return NO_FILL;
            }

            public String getMessage() {
                return "No fill: ads are not part of this build";
            }
        });
    }
}
