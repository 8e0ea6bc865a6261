/*
 * Holds one remote server endpoint read from a config file: its address, port, protocol and ping
 * rank, plus measured state (delay, reachability, chosen flag) that ServerGroup reads to rank and
 * filter servers. Per-file TLS and dust switches are looked up in PreferenceStore under keys built
 * from the file name.
 */
package com.valdetor.lib.server;

import android.content.Context;
import android.text.TextUtils;

import com.valdetor.lib.utils.PreferenceStore;

import java.io.File;
import java.util.Locale;

public class RemoteConfig {
	private String name;
	private String host;
	private int port;
	private String protocol;
	private int ping;
	private String fileName;       //name of file this belongs to
	private boolean tlsChecked = false;
	private int priority;
	private float score;
	private long delay;
	private boolean reachable = false;
	private boolean chosen = false;

	public RemoteConfig(String pName, String pHost, int pPort, String pProtocol, int pPing, String pFilename) {
		name = pName;
		host = pHost;
		port = pPort;
		protocol = pProtocol;
		ping = pPing;
		priority = 3;
		score = -1;
		// Delay -1 marks a delay not yet measured; getDelay turns it into 0 on first read.
		delay = -1;
		reachable = false;
		fileName = pFilename;
	}

	public String toConfigLine() {
		// Produces, for example, "remote <host> 443 tcp".
		return String.format("remote %s %s %s", host, String.valueOf(port), protocol);
	}

	public String getName() {
		return name;
	}

	public String getHost() {
		return host;
	}

	public void setDelay(long lDelay) {
		delay = lDelay;
	}

	public long getDelay() {
		// A negative (unmeasured) delay is stored back as 0, so it reads as 0 until setDelay is
		// called, and ServerGroup.countSpeedBuckets counts it as a failure.
		if (delay < 0) {
			delay = 0;
		}
		return delay;
	}

	public int getPing() {
		return ping;
	}

	public void setReachable(boolean lReachable) {
		reachable = lReachable;
	}

	public boolean isReachable() {
		return reachable;
	}

	public int getPort() {
		return port;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getFileName() {
		return fileName;
	}

	public boolean hasNoFileName() {
		return TextUtils.isEmpty(getFileName());
	}

	/**
	 * Reads key "tls_" plus the file name, defaulting to false; with no file name the result is
	 * false without touching preferences.
	 */
	public boolean isTlsEnabled(Context pContext) {
		boolean tlsEnabled = false;
		if (!hasNoFileName()) {
			String prefKey = String.format(Locale.US, "tls_%s", getFileName());
			tlsEnabled = PreferenceStore.getInstance(pContext).getBoolean(prefKey, Boolean.valueOf(false));
		}
		return tlsEnabled;
	}

	/**
	 * Works like isTlsEnabled with prefix "dust_", but the stored default is true, while a missing
	 * file name still gives false.
	 */
	public boolean isDustEnabled(Context pContext) {
		boolean dustEnabled = false;
		if (!hasNoFileName()) {
			String prefKey = String.format(Locale.US, "dust_%s", getFileName());
			dustEnabled = PreferenceStore.getInstance(pContext).getBoolean(prefKey, Boolean.valueOf(true));
		}
		return dustEnabled;
	}

	public boolean isFilePresent(Context pContext) {
		// A remote without a file name counts as present; otherwise the file is looked up in the
		// app files directory.
		return hasNoFileName() ? true : new File(pContext.getFilesDir(), getFileName()).exists();
	}

	public boolean isChosen() {
		return chosen;
	}

	public void setChosen(boolean chosen) {
		this.chosen = chosen;
	}
}
