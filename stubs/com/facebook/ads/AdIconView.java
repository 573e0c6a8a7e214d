// Stand-in for the Facebook Audience Network SDK (not served by any registry): no ad is ever shown; loads fail with "no fill".
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdIconView extends View {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
