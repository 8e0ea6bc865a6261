// Stand-in for the in-house ad SDK's insert (interstitial-style) ad load callback: the plain AdEventCallback.
package com.jalvavo.ads.provider;

import com.jalvavo.ads.callback.AdEventCallback;

public class InsertAdProvider extends AdEventCallback {
}
