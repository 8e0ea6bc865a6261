/*
 * Eagerly creates one holder object. Only the first init call fetches the FirebaseAnalytics
 * instance, and later calls keep it unchanged.
 */
package com.jalvavo.speedtest.netmaster.analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Holds the app's Firebase Analytics instance.
 */
public class FirebaseHelper {
    private static final FirebaseHelper instance = new FirebaseHelper();
    private FirebaseAnalytics analytics;

    public static FirebaseHelper getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
    }
}
