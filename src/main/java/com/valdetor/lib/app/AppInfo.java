/*
 * Collects the version name, device model, device id and a per-install id once, in a process-wide
 * instance built from the application context, and serves them through getters.
 */
package com.valdetor.lib.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.valdetor.lib.utils.AppUtils;

import java.util.UUID;

/**
 * Identity of the app and the device, sent with the server-list request and the logs
 * 
 */
public class AppInfo {

	private static AppInfo instance = null;

	private String version = "";
	private String model = "";
	private String deviceId = "";
	private String userId = "";

	private AppInfo(Context context) {
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// If the package lookup fails, the version code is used instead, as text.
			version = String.valueOf(AppUtils.getVersionCode(context));
		}
		model = Build.MODEL;
		deviceId = AppUtils.getDeviceId(context);
		userId = getId(context);
	}

	public static synchronized AppInfo getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the shared instance does not hold on to an
			// activity.
			instance = new AppInfo(context.getApplicationContext());
		}
		return instance;
	}

	public String getVersion() {
		return version;
	}

	public String getModel() {
		return model;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getUserId() {
		return userId;
	}

	/**
	 * The install id: made on first use and kept in the app's preferences
	 */
	public String getId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("app_info", Context.MODE_PRIVATE);
		String id = prefs.getString("user_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is stored before it is returned and every
			// later call reads the same id.
			prefs.edit().putString("user_id", id).commit();
		}
		return id;
	}
}
