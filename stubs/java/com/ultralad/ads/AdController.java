// Stand-in for the ultralad ad SDK's controller (also imported as com.ultralad.AdController and named AdClient): it loads no ad and tells the adcore listeners so.
package com.ultralad.ads;

import android.content.Context;
import android.view.View;

import adcore.AdManager;
import adcore.model.AdLoadRequest;
import adcore.model.AdRequest;

public class AdController {
    public static final String ERROR_NO_FILL = "no_fill";

    public static final Companion Companion = new Companion();

    private static AdController instance;

    public static final class Companion {
        private Companion() {
        }

        public AdController getInstance(Context context) {
            return AdController.getInstance(context);
        }
    }

    public static synchronized AdController getInstance(Context context) {
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    public void load(AdLoadRequest loadRequest) {
        AdManager.notifyFailed(loadRequest.getRequest().getPos(), ERROR_NO_FILL);
    }

    public void loadInterstitial(Context context, AdRequest request) {
        AdManager.notifyFailed(request.getPos(), ERROR_NO_FILL);
    }

    public boolean isAdReady(AdRequest request) {
        return false;
    }

    public boolean isReady(AdRequest request) {
        return isAdReady(request);
    }

    /** The ad's view; null, since no ad is loaded. */
    public View getAdView(AdRequest request) {
        return null;
    }

    public void showInterstitial(Context context, AdRequest request) {
    }
}
