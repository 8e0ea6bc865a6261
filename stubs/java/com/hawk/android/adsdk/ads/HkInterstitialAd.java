// Stand-in for the Hawk mediation ad SDK's interstitial ad: it loads no ad and reports "no fill" to its listener on the main thread.
package com.hawk.android.adsdk.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class HkInterstitialAd {
    private HkAdListener listener;

    public HkInterstitialAd(Context context, String unitId) {
    }

    public void setAdListener(HkAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedLoad(HKNativeAd.ERROR_NO_FILL);
                }
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
