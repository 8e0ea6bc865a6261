/*
 * Gates all library logging on a DEBUG flag read once, by reflection, from the app's BuildConfig,
 * and drops null messages.
 */
package com.jalvavo.speedtest.netmaster.adlibary;

import android.support.annotation.Keep;
import android.util.Log;

@Keep
public class DebugLog {
    /**
     * Public and mutable, so it can still be changed at runtime after the static initialiser has
     * run.
     */
    public static boolean DEBUG = false;

    static{
        try {
            // If the class or field cannot be read, the stack trace is printed and DEBUG stays
            // false, which silences all logging.
            DEBUG = (boolean) Class.forName("com.jalvavo.speedtest.netmaster.BuildConfig").getField("DEBUG").get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void i(String tag, String message) {
        if (DEBUG && message != null) {
            Log.i(tag, message);
        }
    }

    public static void d(String tag, String message) {
        if (DEBUG && message != null) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (DEBUG && message != null) {
            Log.e(tag, message);
        }
    }

    public static void w(String tag, String message) {
        if (DEBUG && message != null) {
            Log.w(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable error) {
        if (DEBUG && message != null) {
            Log.e(tag, message, error);
        }
    }

    public static void v(String tag, String message) {
        if (DEBUG && message != null) {
            // Verbose messages are written at info level.
            Log.i(tag, message);
        }
    }

}
