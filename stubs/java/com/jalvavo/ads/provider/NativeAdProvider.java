// Stand-in for the in-house ad SDK's native ad load callback: the plain AdEventCallback.
package com.jalvavo.ads.provider;

import com.jalvavo.ads.callback.AdEventCallback;

public class NativeAdProvider extends AdEventCallback {
}
