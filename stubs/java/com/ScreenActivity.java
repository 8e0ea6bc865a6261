// Stand-in for the lock-screen ad SDK's ScreenActivity (Kotlin companion): only the banner ad unit id the app reads.
package com;

public class ScreenActivity {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public String getBannerAdUnitId() {
            return "YOUR_BANNER_AD_UNIT_ID";
        }
    }
}
