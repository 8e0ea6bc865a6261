package com.valdetor.lib.openvpn;

import android.content.Context;
import android.text.TextUtils;

import com.valdetor.lib.utils.AppUtils;
import com.valdetor.lib.utils.PreferenceStore;

import java.util.Locale;

/**
 * VPN Credentials holder
 * 
 */
public class VpnCredentials {

	/**   Singleton  */
	private static VpnCredentials instance = null;
	
	/**   VPN Username  */
	private String username = null;
	
	/**   VPN Password  */
	private String password = null;
	
	/**   Application context */
	private Context context = null;
	

	/**
	 * Constructor
	 */
	public VpnCredentials() {
		this.username = null;
		this.password = null;
	}
	
	/**
	 * Singleton instance
	 * @return the singleton 
	 */
	public static VpnCredentials getInstance() { 
		
		if (instance == null) {
			instance = new VpnCredentials();
		}
		return instance;
	}
	

	/**
	 * Sets the context
	 * @param c   The application context
	 */
	public void setContext(Context c) {
		context = c;
	}
	

	/**
	 * Get the username, generating and storing it on first use
	 * @return String  The username
	 */
	public String getUsername() {
		
		if (username == null) {			
			username = PreferenceStore.getInstance(context).getString("", "");

			if (TextUtils.isEmpty(username)) {
				username = AppUtils.hash(String.format(Locale.US, "user%s", AppUtils.getDeviceId(context)));
				PreferenceStore.getInstance(context).putString2("", username);
			}
		}
		return username;
	}


	/**
	 * Get the password, generating and storing it on first use
	 * @return String  The password
	 */
	public String getPassword() {

		if (password == null) {			
			password = PreferenceStore.getInstance(context).getString("", "");

			if (TextUtils.isEmpty(password)) {
				password = AppUtils.hash(String.format(Locale.US, "password%s", AppUtils.getDeviceId(context)));
				PreferenceStore.getInstance(context).putString2("", password);
			}
		}
		return password;
	}

}
