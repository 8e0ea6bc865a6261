package com.valdetor.lib.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * App helpers: version, files in the files directory, network state, device id and hashing.
 * 
 */
public class AppUtils {

	/**   Application context for the checks that take none */
	private static Context appContext = null;

	/**
	 * Keeps the application context for isNetworkAvailable
	 * @param context   Any context of the app
	 */
	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Number of the OpenVPN config file <cache>/<n>.conf: the version code, as VpnProfile reads it
	 */
	public static int getConfigFileNumber(Context context) {
		return getVersionCode(context);
	}

	/**
	 * Reads a file of the files directory
	 * @return String   The content, "" when the file is missing or unreadable
	 */
	public static String readFile(Context context, String name) {
		File file = new File(context.getFilesDir(), name);
		if (!file.exists()) {
			return "";
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int count = in.read(data, read, data.length - read);
				if (count < 0) break;
				read += count;
			}
			return new String(data, 0, read, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			try { if (in != null) in.close(); } catch (Exception x) {}
		}
	}

	/**
	 * Writes data to a file of the files directory, replacing it
	 */
	public static void writeFile(Context context, String data, String name) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(context.getFilesDir(), name), false);
			out.write(data.getBytes("UTF-8"));
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try { if (out != null) out.close(); } catch (Exception x) {}
		}
	}

	public static void deleteFile(Context context, String name) {
		new File(context.getFilesDir(), name).delete();
	}

	@SuppressWarnings("deprecation")
	public static String getAbi() {
		if (Build.VERSION.SDK_INT >= 21 && Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0) {
			return Build.SUPPORTED_ABIS[0];
		}
		return Build.CPU_ABI;
	}

	/**
	 * Type name of the active network, such as WIFI or MOBILE; "" when there is none
	 */
	public static String getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info == null ? "" : info.getTypeName();
	}


	/**
	 * True when the app may use the network and read its state
	 */
	public static boolean hasPermission(Context context) {
		PackageManager pm = context.getPackageManager();
		String pkg = context.getPackageName();
		return pm.checkPermission(Manifest.permission.INTERNET, pkg) == PackageManager.PERMISSION_GRANTED
				&& pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, pkg) == PackageManager.PERMISSION_GRANTED;
	}


	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetwork(appContext);
		return info != null && info.isConnected();
	}

	public static boolean isInstanceAlive(Object instance) {
		return instance != null;
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * MD5 of the text as lower-case hex
	 */
	public static String hash(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm == null ? null : cm.getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}
}
