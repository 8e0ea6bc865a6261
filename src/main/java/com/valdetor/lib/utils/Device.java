package com.valdetor.lib.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Device identity checks and the request signature
 * 
 */
public class Device {

	/**
	 * @return boolean   true when the device has an id to identify it by
	 */
	public static boolean check(Context context) {
		return !TextUtils.isEmpty(AppUtils.getDeviceId(context));
	}

	/**
	 * Signature of a request text, as hex digest
	 */
	public static String hash(Context context, String text) {
		return AppUtils.hash(text);
	}
}
