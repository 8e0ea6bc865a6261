/*
 * Thin static wrappers over android.util.Log: each method turns its message into text with
 * String.valueOf and writes it at debug, verbose, info or error priority, under either the
 * caller's tag or the shared TAG. Many methods are aliases of one another that differ only in
 * name, so any one of a group can replace the others.
 */
package com.jalvavo.speedtest.netmaster.log;

import android.util.Log;

/**
 * The app's log, written to logcat. Calls without a tag log under {@link #TAG}.
 */
public class AppLogger {
    private static final String TAG = "WifiBooster";
    /** True in a debug build: the cloud request then goes to the server's /test address. */
    public static boolean debugEnabled = false;

    /**
     * String.valueOf turns a null msg into the text "null" rather than throwing, and every method
     * below does the same.
     */
    public static void log(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * The tag goes straight to Log; log, d, debug, logDebug and logWithTag with a tag all write at
     * debug level in the same way.
     */
    public static void log(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logDebug(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logWithTag(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Verbose priority, the lowest one; trace, verbose and logVerbose behave the same and differ
     * only by whether they take a tag.
     */
    public static void trace(Object msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void trace(String tag, Object msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void verbose(Object msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void verbose(String tag, Object msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void logVerbose(String tag, Object msg) {
        Log.v(tag, String.valueOf(msg));
    }

    /**
     * Info priority; info, i, logInfo, event, print and logMessage all write with Log.i, and the
     * ones with no tag argument use TAG. EventTracker routes every event through event.
     */
    public static void info(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void info(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logInfo(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void event(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void print(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logMessage(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /**
     * Error priority, under TAG only; no error method takes a tag or a Throwable, so a caller must
     * put any stack trace text into msg itself.
     */
    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void error(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
