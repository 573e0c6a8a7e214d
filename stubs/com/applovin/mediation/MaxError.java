// Stand-in for the AppLovin MAX SDK (not served by any registry): no ad is ever shown; loads fail with "no fill".
package com.applovin.mediation;

public interface MaxError {
    int NO_FILL = 204;

    int getCode();

    String getMessage();
}
