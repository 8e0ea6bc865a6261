/*
 * Downloads each config file named by the map's keys that is not yet in the app files directory,
 * and records per file either true or the client's last error text in a Bundle for
 * ServerManager.reportStats. Map values are ignored. Clearing manager.copyThread at the end lets
 * ServerManager.startConfigCopy start another copy.
 */
package com.valdetor.lib.server;

import android.os.Bundle;

import com.valdetor.lib.utils.ApiClient;
import com.valdetor.lib.utils.AppConstants;

import java.io.File;
import java.io.IOException;
import java.util.Map;

class ConfigCopyThread extends Thread {
	private final ServerManager manager;
	final Map files;

	ConfigCopyThread(ServerManager pManager, Map pFileList) {
		super();
		manager = pManager;
		files = pFileList;
	}

	@Override
	public void run() {
		Bundle copyBundle = new Bundle();
		for (Object entryE : files.entrySet()) {
			Map.Entry entry = (Map.Entry) entryE;
			String fileName = (String) entry.getKey();
			File normalConfig = new File(manager.filesDir, fileName);
			// Names whose canonical path resolves outside the files directory, such as ones
			// containing "../", are skipped with no bundle entry.
			if (!isInsideFilesDir(normalConfig)) {
				continue;
			}
			if (!normalConfig.exists()) {
				boolean result = ApiClient.downloadFile(manager.context, AppConstants.appSuffix + fileName, manager.filesDir + fileName);
				if (!result) {
					//got us an error :-(
					copyBundle.putString(fileName, ApiClient.lastError);
				} else {
					copyBundle.putBoolean(fileName, result);
				}
			}
		}
		manager.reportStats(copyBundle);
		manager.copyThread = null;
	}

	private boolean isInsideFilesDir(File file) {
		try {
			// The trailing separator stops a sibling directory whose name merely starts with the
			// same text from passing the prefix check; a path that cannot be resolved counts as
			// outside.
			String base = new File(manager.filesDir).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
}
