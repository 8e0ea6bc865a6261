/*
 * Builds the per-group delay bucket report for the normal profile's regions through
 * ServerManager.buildSpeedBundle, tags it with the network type and sends it to
 * VpnAnalytics.logSpeed on its own thread, started after each successful server load.
 */
package com.valdetor.lib.server;

import android.os.Bundle;

import com.valdetor.lib.utils.AppUtils;
import com.valdetor.lib.utils.VpnAnalytics;

class SpeedReportThread extends Thread {
	private final ServerManager manager;

	SpeedReportThread(ServerManager pManager) {
		super();
		manager = pManager;
	}

	@Override
	public void run() {
		//runs the speed report on its own thread
		Bundle bundle = new Bundle();
		//send normal profile
		bundle = manager.buildSpeedBundle(manager.profileRepo.getRegions());
		bundle.putString("net", AppUtils.getNetworkType(manager.context));
		manager.log("report speed normal:" + bundle);
		VpnAnalytics.getInstance(manager.context).logSpeed(bundle);
		bundle.clear();
	}
}
