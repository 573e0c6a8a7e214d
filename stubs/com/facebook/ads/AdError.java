// Stand-in for the Facebook Audience Network SDK (not served by any registry): no ad is ever shown; loads fail with "no fill".
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError("No fill: ads are not part of this build");
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
