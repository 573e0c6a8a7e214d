// Stand-in for Google Mobile Ads (not served by any registry): no ad is ever shown; loads fail with "no fill".
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
