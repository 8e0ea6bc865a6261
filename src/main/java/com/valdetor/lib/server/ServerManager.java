/*
 * Process-wide coordinator for refreshing the server list: startUpdate queues a ServerCheckTask,
 * which calls runUpdate unless the VPN is connected. runUpdate loads the normal profile, starts a
 * ConfigCopyThread for missing config files, saves the servers, starts a SpeedReportThread, may
 * reconnect the active profile, and finally maps the numeric result to a VpnStatus event on
 * EventBus. The updating flag and copyThread field are shared with those worker classes, which
 * reset them when done.
 */
package com.valdetor.lib.server;

import android.content.Context;
import android.os.Bundle;

import com.taskqueue.core.TaskExecutor;
import com.valdetor.lib.event.VpnStatus;
import com.valdetor.lib.utils.AppUtils;
import com.valdetor.lib.utils.PreferenceStore;
import com.valdetor.lib.utils.VpnAnalytics;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class ServerManager {
	Context context;
	boolean updating;
	private static ServerManager instance;
	private ServerListStore profileStore;
	VpnProfile profileRepo;
	Thread copyThread;
	String filesDir;
	private VpnAnalytics statsReporter;

	private ServerManager(Context pContext) {
		updating = false;
		context = null;
		profileStore = null;
		copyThread = null;
		statsReporter = null;

		context = pContext;
		// Ends with a separator because ConfigCopyThread appends file names to it by plain
		// concatenation.
		filesDir = pContext.getFilesDir().getAbsolutePath() + File.separator;
		profileStore = ServerListStore.getInstance(pContext);
		profileRepo = VpnProfile.getForType(pContext, ProfileType.PROFILE_NORMAL);
		statsReporter = VpnAnalytics.getInstance(pContext);
	}

	public static ServerManager getInstance(Context pContext) {
		if (instance == null) {
			// Keeping the application context means the singleton holds no reference to the
			// caller's Activity or Service context.
			instance = new ServerManager(pContext.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Synchronized together with the updating flag so overlapping calls queue only one
	 * ServerCheckTask; the task clears the flag when done.
	 */
	public synchronized void startUpdate() {
		if (!updating) {
			updating = true;
			statsReporter.logEvent("util_init", null);
			TaskExecutor.execute(new ServerCheckTask(this));
		}
	}

	public boolean isUpdating() {
		return updating;
	}

	final void runUpdate() {
		// Without network the result stays -1, and without permission it becomes -3; only a load
		// result of 1 goes on to save servers and start the speed report in resolveProfile.
		int result = -1;
		if (AppUtils.hasPermission(context)) {
			if (AppUtils.isNetworkAvailable()) {
				result = profileRepo.load();
				startConfigCopy(profileRepo.getHostNames());
				result = resolveProfile(result);
			}
		} else {
			result = -3;
		}

		postResultEvent(result);
	}

	private void startConfigCopy(Map pFileList) {
		// At most one copy runs at a time; ConfigCopyThread sets copyThread back to null when it
		// finishes.
		if (pFileList != null && pFileList.size() != 0 && copyThread == null) {
			copyThread = new ConfigCopyThread(this, pFileList);
			copyThread.start();
		}
	}

	public void reportStats(Bundle params) {
		if (params != null) {
			params.putString("net", AppUtils.getNetworkType(context));
			VpnAnalytics.getInstance(context).logConfigure(params);
		}
	}

	private int resolveProfile(int result) {
		// The active profile type comes from the saved protocol preference, default "normal"; when
		// that profile needs a refresh, the result of connectSelected replaces 1 and decides the
		// posted event.
		if (result == 1) {
			long updateTime = System.currentTimeMillis();
			ArrayList<RemoteConfig> serversList = (ArrayList<RemoteConfig>) profileRepo.getAllServers();
			profileStore.saveServers(serversList);
			startSpeedReport();
			PreferenceStore store = PreferenceStore.getInstance(context);
			ProfileType lProfileType = ProfileType.fromName(store.getString(PreferenceStore.protocolKey, "normal"));	//get profile name
			VpnProfile activeProfile = VpnProfile.getForType(context, lProfileType);

			if (activeProfile.shouldRefresh()) {
				result = activeProfile.connectSelected();
			}

			//clear refs
			if (serversList != null)
				serversList.clear();
		}
		return result;
	}

	private void startSpeedReport() {
		new SpeedReportThread(this).start();
	}

	Bundle buildSpeedBundle(Map<String, ServerGroup> normalFiles) {
		Bundle speedBundle = new Bundle();
		// Each bundle string lists every group as key:count, e.g. groups "g1" with buckets [1, 2,
		// 0, 1, 1] and "g2" with [0, 3, 1, 1, 1] give speed_fail "g1:1,g2:0,". A null or empty map
		// returns an empty Bundle.
		if (normalFiles != null && normalFiles.size() != 0) {
			StringBuilder failBuilder = new StringBuilder();
			StringBuilder succBuilder = new StringBuilder();
			StringBuilder lowSpeedBuilder = new StringBuilder();
			StringBuilder midSpeedBuilder = new StringBuilder();
			StringBuilder highSpeedBuilder = new StringBuilder();
			for (Map.Entry<String, ServerGroup> entryNormal : normalFiles.entrySet()) {
				ServerGroup aServer = entryNormal.getValue();
				//count speed values
				int[] pingValues = aServer.countSpeedBuckets();
				if (pingValues != null) {
					failBuilder.append(String.format(Locale.ENGLISH, "%s:%d,", entryNormal.getKey(), pingValues[0]));
					succBuilder.append(String.format(Locale.ENGLISH, "%s:%d,", entryNormal.getKey(), pingValues[1]));
					lowSpeedBuilder.append(String.format(Locale.ENGLISH, "%s:%d,", entryNormal.getKey(), pingValues[2]));
					midSpeedBuilder.append(String.format(Locale.ENGLISH, "%s:%d,", entryNormal.getKey(), pingValues[3]));
					highSpeedBuilder.append(String.format(Locale.ENGLISH, "%s:%d,", entryNormal.getKey(), pingValues[4]));
				}
			}

			speedBundle.putString("speed_fail", failBuilder.toString());
			speedBundle.putString("speed_succ", succBuilder.toString());
			speedBundle.putString("speed_low", lowSpeedBuilder.toString());
			speedBundle.putString("speed_medium", midSpeedBuilder.toString());
			speedBundle.putString("speed_high", highSpeedBuilder.toString());
		}
		return speedBundle;
	}

	void log(String pMsg) {
		return ;
	}

	private void postResultEvent(int result) {
		//post result event
		if (result == 1) {
			EventBus.getDefault().post(new VpnStatus(101));
		} else if (result == 0) {
			EventBus.getDefault().post(new VpnStatus(105));
		} else if (result == -1) {
			EventBus.getDefault().post(new VpnStatus(104));
		} else if (result == -2) {
			EventBus.getDefault().post(new VpnStatus(102));
		} else if (result == 2) {
			EventBus.getDefault().post(new VpnStatus(106));
		} else if (result == -3) {
			//update failed because the permission check failed
			EventBus.getDefault().post(new VpnStatus(107));
		}
	}

	public boolean hasAnyProfile() {
		return (VpnProfile.getForType(context, ProfileType.PROFILE_NORMAL).isStale() ||
				VpnProfile.getForType(context, ProfileType.PROFILE_VIP).isStale());
	}
}
