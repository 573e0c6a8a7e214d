// Stand-in for the Facebook Audience Network SDK (not served by any registry): no ad is ever shown; loads fail with "no fill".
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    public AdChoicesView(Context context, NativeAdBase ad, boolean expandable) {
        super(context);
    }
}
