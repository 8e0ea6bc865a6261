// Stand-in for Facebook Audience Network's AdChoicesView (obfuscated name b_2): an empty LinearLayout.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class b_2 extends LinearLayout {
    public b_2(Context context, ac nativeAd, boolean expandable) {
        super(context);
    }
}
