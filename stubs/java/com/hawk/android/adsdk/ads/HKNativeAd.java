// Stand-in for the Hawk mediation ad SDK's native ad: it loads no ad and reports "no fill" to its listener on the main thread.
package com.hawk.android.adsdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.hawk.android.adsdk.ads.mediator.HkNativeAdListener;

public class HKNativeAd {
    public static final int ERROR_NO_FILL = 3;

    private HkNativeAdListener listener;

    public HKNativeAd(Context context, String unitId) {
    }

    public void setNativeAdListener(HkNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNativeAdFailed(ERROR_NO_FILL);
                }
            }
        });
    }

    /** The network's ad object (AdMob, Facebook, MoPub or DU); null, since no ad is loaded. */
    public Object getAd() {
        return null;
    }

    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }
}
