/*
 * Every overload funnels into logEvent(String, Map), which appends the map's toString to the event
 * name and writes the result at info level through AppLogger.event.
 */
package com.jalvavo.speedtest.netmaster.stats;

import com.jalvavo.speedtest.netmaster.log.AppLogger;

import java.util.Collections;
import java.util.Map;

/**
 * The app's usage events. No analytics SDK is linked into this build, so each event is written to the
 * app's log under the tag "EventTracker" with its parameters.
 */
public class EventTracker {
    private static final String TAG = "EventTracker";

    public static void logEvent(String event, Map<String, ?> params) {
        AppLogger.event(TAG, event + " " + params);
    }

    public static void logEvent(String event) {
        // An empty map prints as "{}", so an event with no parameters logs as "name {}".
        logEvent(event, Collections.<String, Object>emptyMap());
    }

    public static void logEvent(String event, String value) {
        // Example: logEvent("open", "home") logs the line "open {value=home}".
        logEvent(event, Collections.singletonMap("value", value));
    }

    public static void logEvent(String event, String key, int value) {
        // The int is boxed into a one-entry map, so logEvent("scan", "count", 3) logs "scan
        // {count=3}".
        logEvent(event, Collections.singletonMap(key, value));
    }

    /**
     * This and the methods below are aliases with the same effect as the matching logEvent
     * overload.
     */
    public static void logEventWithParams(String event, Map<String, ?> params) {
        logEvent(event, params);
    }

    public static void sendEvent(String event) {
        logEvent(event);
    }

    public static void track(String event) {
        logEvent(event);
    }

    public static void track(String event, Map<String, ?> params) {
        logEvent(event, params);
    }

    public static void track(String event, String key, int value) {
        logEvent(event, key, value);
    }

    public static void trackEvent(String event) {
        logEvent(event);
    }

    public static void trackEvent(String event, Map<String, ?> params) {
        logEvent(event, params);
    }

    public static void trackEvent(String event, String key, int value) {
        logEvent(event, key, value);
    }
}
