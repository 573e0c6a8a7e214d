// Stand-in for the AppLovin MAX SDK (not served by any registry): no ad is ever shown; loads fail with "no fill".
package com.applovin.mediation;

public interface MaxAd {
    String getNetworkName();
}
