/*
 * Turns ad lifecycle callbacks into analytics events whose names are built from the ad place that
 * a placement id maps to. A caller gets a fresh callback from createCallback for each request. The
 * callback reports request, fill and click events through the subclass's reportEvent, while
 * getShowKey only returns the show key and reports nothing. Event names take the form
 * ads_<place>_[type_]<action>.
 */
package com.jalvavo.speedtest.netmaster.adlibary;

import com.hawk.android.adsdk.ads.mediator.HkNativeAdListener;

import java.util.Map;

public abstract class AdTracker {

    /**
     * Report an event, implemented by subclasses. Called internally by AdTracker
     */
    public abstract void reportEvent(String event);

    /**
     * Report an event with parameters, implemented by subclasses.
     */
    public abstract void reportEventWithParams(String event, Map<String, String> params);

    /**
     * Create a AdRequestCallback
     *
     * @param placementId the ad place which selects the tracking keys
     */
    public AdRequestCallback createCallback(String placementId) {
        // Each call returns a new callback, so its keys and creation time belong to that one
        // request.
        return new TrackedAdRequest(placementId, System.currentTimeMillis());
    }

    /**
     * Build tracking key
     *
     * @param source ad place name
     * @param type   may be null
     */
    public static String buildEventKey(String source, String type, String action) {
        // For source "boost", type null and action "click" the key is "ads_boost_click"; with type
        // "native" it becomes "ads_boost_native_click".
        String trackingKey = "ads_" + source + "_";
        if (type != null) {
            trackingKey += type + "_";
        }
        return trackingKey + action;
    }

    /**
     * AdRequestCallback extends HkNativeAdListener with request tracking.
     */
    public interface AdRequestCallback extends HkNativeAdListener {
        void onRequest();

        String getShowKey();

        void onFilled(int numAds);
    }

    /**
     * Tracked ad request.
     */
    private class TrackedAdRequest implements AdRequestCallback {
        /**
         * These keys stay null until buildKeys runs, which happens only for placement ids matched
         * in the constructor; with an unmatched id, every report passes null to reportEvent.
         */
        protected String requestKey;
        protected String fillKey;
        protected String showKey;
        protected String clickKey;
        protected String errorKey = "ads_request_error";
        protected String placementId;
        private long createdAt;

        public TrackedAdRequest(String placementId, long createdAt) {
            this.placementId = placementId;
            this.createdAt = createdAt;
            // Map the placement id to the ad place name used in the tracking keys
            if ("YOUR_BOOST_PLACEMENT_ID_1".equals(placementId)) {
                buildKeys("boost", null);
            } else if ("YOUR_BOOST_PLACEMENT_ID_2".equals(placementId)) {
                buildKeys("boost", null);
            } else if ("YOUR_SPEEDTEST_PLACEMENT_ID_1".equals(placementId)) {
                buildKeys("speedtest", null);
            } else if ("YOUR_SPEEDTEST_PLACEMENT_ID_2".equals(placementId)) {
                buildKeys("speedtest", null);
            } else if ("YOUR_SPLASH_PLACEMENT_ID".equals(placementId)) {
                buildKeys("splash", null);
            } else if ("YOUR_MAIN_BANNER_PLACEMENT_ID_1".equals(placementId)) {
                buildKeys("MainBanner", null);
            } else if ("YOUR_MAIN_BANNER_PLACEMENT_ID_2".equals(placementId)) {
                buildKeys("MainBanner", null);
            } else if ("YOUR_INSERT_SPEEDTEST_PLACEMENT_ID_1".equals(placementId)) {
                buildKeys("InsertSpeedtest", null);

            } else if ("YOUR_INSERT_SPEEDTEST_PLACEMENT_ID_2".equals(placementId)) {
                buildKeys("InsertSpeedtest", null);
            } else if ("YOUR_INSERT_BOOST_PLACEMENT_ID_1".equals(placementId)) {
                buildKeys("InsertBoost", null);
            } else if ("YOUR_INSERT_BOOST_PLACEMENT_ID_2".equals(placementId)) {
                buildKeys("InsertBoost", null);
            } else if ("YOUR_ANIM_ICON_PLACEMENT_ID".equals(placementId)) {
                buildKeys("AnimIcon", null);
            } else if ("YOUR_MONITOR_PLACEMENT_ID".equals(placementId)) {
                buildKeys("Monitor", null);
            } else if ("YOUR_SECURITY_PLACEMENT_ID".equals(placementId)) {
                buildKeys("Security", null);
            } else if ("YOUR_INSERT_SECURITY_PLACEMENT_ID".equals(placementId)) {
                buildKeys("InsertSecurity", null);
            } else if ("YOUR_VPN_PLACEMENT_ID".equals(placementId)) {
                buildKeys("VPN", null);
            } else if ("YOUR_REAL_TIME_BOOST_PLACEMENT_ID".equals(placementId)) {
                buildKeys("RealTimeBoost", null);
            } else if ("YOUR_DEVICE_INFO_PLACEMENT_ID".equals(placementId)) {
                buildKeys("DeviceInfo", null);
            } else if ("YOUR_REAL_TIME_PLACEMENT_ID".equals(placementId)) {
                buildKeys("RealTime", null);
            }else if ("YOUR_MAIN_BANNER2_PLACEMENT_ID".equals(placementId)) {
                buildKeys("MainBanner2", null);
            }
        }

        /**
         * Derives all four keys together from the same source and type; every caller here passes a
         * null type, which gives keys such as ads_splash_fill.
         */
        private void buildKeys(String source, String type) {
            clickKey = buildEventKey(source, type, "click");
            fillKey = buildEventKey(source, type, "fill");
            requestKey = buildEventKey(source, type, "request");
            showKey = buildEventKey(source, type, "show");
        }


        @Override
        public void onRequest() {
            reportEvent(requestKey);
        }

        @Override
        public String getShowKey() {
            return showKey;
        }

        @Override
        public void onFilled(int numAds) {
            // One fill event is reported per call whatever numAds is, and onNativeAdLoaded reports
            // the same key, so a request that triggers both counts two fills.
            reportEvent(fillKey);
        }

        @Override
        public void onNativeAdLoaded(Object nativeAd) {
            reportEvent(fillKey);
        }

        /**
         * Failures produce no event.
         */
        @Override
        public void onNativeAdFailed(int i) {
        }

        @Override
        public void onAdClick() {
            reportEvent(clickKey);
        }
    }
}
