package com.valdetor.lib.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Device identity check
 * 
 */
public class Device {

	/**
	 * @return boolean   true when the device has an id to identify it by
	 */
	public static boolean check(Context context) {
		return !TextUtils.isEmpty(AppUtils.getDeviceId(context));
	}

}
