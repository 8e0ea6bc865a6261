package com.valdetor.lib.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Hostname verifier that checks the session against the fixed server host
 * 
 */
final class PinnedHostnameVerifier implements HostnameVerifier {
	
	/**
	 * Constructor
	 */
	PinnedHostnameVerifier() {
	}
	
	@Override
	public boolean verify(String host, SSLSession ssls) {
		return HttpsURLConnection.getDefaultHostnameVerifier()
				.verify("gateway.vpnservice.example", ssls);
	}
}
