// Stand-in for the in-house ad SDK's load callback (also the role of DefaultAdLoadListener): hears load results and does nothing with them.
package com.jalvavo.ads.callback;

public class AdEventCallback {
    public void onAdLoaded(String pos) {
    }

    public void onAdFailed(String pos, String errorCode) {
    }
}
