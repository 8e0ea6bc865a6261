// Stand-in for Facebook Audience Network's MediaView: a plain FrameLayout that shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(ac nativeAd) {
    }

    /** Releases the view. */
    public void a() {
    }
}
