// Stand-in for the ultralad ad SDK's remote ad config: a fixed config with no banners.
package com.ultralad.ads.config;

import android.content.Context;

public class AdConfigProvider {
    private static AdConfigProvider instance;

    private final Config config = new Config();

    public static class Config {
        public int bannerCount = 0;
    }

    public static synchronized AdConfigProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfigProvider();
        }
        return instance;
    }

    public Config getConfig() {
        return config;
    }
}
