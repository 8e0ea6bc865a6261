/*
 * Sends app events to Firebase Analytics through one process-wide instance built from the
 * application context. A static shared bundle, set with setSharedParams, is merged into the
 * caller's bundle for connect, request-config, generic, speed and configure events, while
 * disconnect and reconnect events are sent as given. Merging copies shared keys into the caller's
 * own bundle and overwrites keys with the same name.
 */
package com.valdetor.lib.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class VpnAnalytics {

  private FirebaseAnalytics analytics = null;

  private Context context = null;

  private static Bundle sharedParams = null;

  private static VpnAnalytics instance = null;

  private VpnAnalytics(Context context) {
    this.context = context.getApplicationContext();
    this.analytics = FirebaseAnalytics.getInstance(context);
  }

  /**
   * Created on the first call; later calls ignore their context argument.
   */
  public static VpnAnalytics getInstance(Context context) {
    if (instance == null) {
      instance = new VpnAnalytics(context.getApplicationContext());
    }
    return instance;
  }

  public void logDisconnect(Bundle params) {
    analytics.logEvent("vpn_disconnect", params);
  }

  public void logConnect(Bundle params) {
    addSharedParams(params);
    analytics.logEvent("vpn_connect", params);
  }

  public void logReconnect(Bundle params) {
    analytics.logEvent("vpn_reconnect", params);
  }

  public void logRequestConfig(Bundle params) {
    addSharedParams(params);
    analytics.logEvent("vpn_reqconf", params);
  }

  public void logGeneric(Bundle params) {
    addSharedParams(params);
    analytics.logEvent("", params);
  }

  public void logSpeed(Bundle params) {
    addSharedParams(params);
    analytics.logEvent("vpn_speed", params);
  }

  public void logConfigure(Bundle params) {
    addSharedParams(params);
    analytics.logEvent("vpn_configure", params);
  }

  public void logEvent(String eventName, Bundle params) {
    // Concatenation turns a null name into the text null instead of throwing.
    eventName = "" + eventName;
    // Only the page-start event and names ending in _vip get shared params; a null bundle is
    // replaced by the shared bundle itself, not a copy.
    if ("main_pagestart".equals(eventName) || eventName.endsWith("_vip")) {
      if (params == null) {
        params = getSharedParams();
      } else {
        addSharedParams(params);
      }
    }
    analytics.logEvent(eventName, params);
  }

  private void addSharedParams(Bundle params) {
    if (params != null) {
      params.putAll(getSharedParams());
    }
  }

  public Bundle getSharedParams() {
    if (sharedParams == null) {
      sharedParams = new Bundle();
    }
    return sharedParams;
  }

  /**
   * Replaces all shared entries with those of params; null leaves them unchanged.
   */
  public void setSharedParams(Bundle params) {
    if (params != null) {
      getSharedParams().clear();
      getSharedParams().putAll(params);
    }
  }
}
