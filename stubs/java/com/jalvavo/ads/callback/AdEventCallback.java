// Stand-in for the in-house ad SDK's load callback (also the role of DefaultAdLoadListener): the app passes one with a load request and overrides nothing.
package com.jalvavo.ads.callback;

public class AdEventCallback {
}
