// Stand-in for the Facebook Audience Network SDK (not served by any registry): no ad is ever shown; loads fail with "no fill".
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    private final String placementId;
    private NativeAdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports no fill to the listener at once, unlike the Audience Network SDK, which requests an
     * ad first.
     */
    public void loadAd(MediaCacheFlag flag) {
        if (listener != null) listener.onError(this, AdError.NO_FILL);
    }

    public void unregisterView() {
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdCallToAction() {
        return null;
    }

    public String getSponsoredTranslation() {
        return null;
    }

    public void registerViewForInteraction(View view, MediaView media, AdIconView icon, List<View> clickable) {
    }
}
