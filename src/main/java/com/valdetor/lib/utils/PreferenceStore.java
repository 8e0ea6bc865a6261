package com.valdetor.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * PreferenceStore is an android preferences storage container
 * 
 */
public class PreferenceStore {
	
	public static String usernameKey = "";

	public static String passwordKey = "";
	
	public static String hostKey = "";
	
	public static String portKey = "";
	
	public static String timestampKey = "";
	
	public static String protocolKey = "";
	
	/**   SharedPreferences */
	private SharedPreferences prefs = null;
	
	/**   Preference Store instance */
	private static PreferenceStore instance = null;

	static {
		portKey = StringDecoder.decode(portKey);
		passwordKey = StringDecoder.decode(passwordKey);
		timestampKey = StringDecoder.decode(timestampKey);
		usernameKey = StringDecoder.decode(usernameKey);
		hostKey = StringDecoder.decode(hostKey);
    }

	/**
	 * Gets an instance of this object
	 * 
	 * @param context
	 *            The application or activity context
	 *            
	 * @return PreferenceStore
	 */
	public static synchronized PreferenceStore getInstance(Context context) {
		
		if (instance == null) {
			instance = new PreferenceStore(context);
		}
		return instance;
	}
	
	
	/**
	 * Constructor
	 * 
	 * @param context
	 *            The application or activity context
	 */
	public PreferenceStore(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Puts a preference entry 
	 * 
	 * @param key
	 *            The preference key to store
	 * @param value
	 *            The string value to store
	 *            
	 */
	public void putString2(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	/**
	 * Gets a string preference
	 * 
	 * @param key
	 *            The preference key to retrieve
	 * @param defaultValue
	 *            The default value
	 *            
	 * @return String
	 */
	public String getString(String key, String defaultValue) {
		try {
			return prefs.getString(key, defaultValue);
		} catch (ClassCastException e) {
			// the key holds another type: while the hidden key names are blank they all share one name
			return defaultValue;
		}
	}
	
	
	/**
	 * Puts a preference entry 
	 * 
	 * @param key
	 *            The preference key to store
	 * @param value
	 *            The boolean value to store
	 *            
	 */
	public void putBoolean2(String key, Boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	/**
	 * Gets a boolean preference
	 * 
	 * @param key
	 *            The preference key to retrieve
	 * @param defaultValue
	 *            The default value
	 *            
	 * @return Boolean
	 */
	public Boolean getBoolean(String key, Boolean defaultValue) {
		try {
			return prefs.getBoolean(key, defaultValue);
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}
	
	
	/**
	 * Puts a preference entry 
	 * 
	 * @param key
	 *            The preference key to store
	 * @param value
	 *            The long value to store
	 *            
	 */
	public void putLong2(String key, long value) {
		prefs.edit().putLong(key, value).commit();
	}

	/**
	 * Gets a long preference
	 * 
	 * @param key
	 *            The preference key to retrieve
	 * @param defaultValue
	 *            The default value
	 *            
	 * @return long
	 */
	public long getLong(String key, long defaultValue) {
		try {
			return prefs.getLong(key, defaultValue);
		} catch (ClassCastException e) {
			return defaultValue;
		}
	}
	
	
	
	/**
	 * Stores the timestamp
	 * 
	 * @param serverTimestamp
	 *            The timestamp to store
	 *            
	 */
	public void saveTimestamp(long serverTimestamp) {
		this.putLong2(PreferenceStore.timestampKey, serverTimestamp);
	}


	/**
	 * Gets the stored timestamp
	 * 
	 * @return long   The timestamp, 0 if none is stored
	 */
	public long getTimestamp() {
		return this.getLong(PreferenceStore.timestampKey, 0);
	}

}
