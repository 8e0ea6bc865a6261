/*
 * Queued by ServerManager.startUpdate: runs the update only while the VPN is disconnected,
 * otherwise posts status 103, then clears the manager's updating flag so another update can start.
 */
package com.valdetor.lib.server;

import com.valdetor.lib.VpnController;
import com.valdetor.lib.event.VpnStatus;

import org.greenrobot.eventbus.EventBus;

//async check
class ServerCheckTask implements Runnable {
	private final ServerManager manager;

	ServerCheckTask(ServerManager pManager) {
		manager = pManager;
	}

	@Override
	public void run() {
		if (!VpnController.getInstance(manager.context).isConnected()) {
			manager.runUpdate();
		} else {
			//post result event
			EventBus.getDefault().post(new VpnStatus(103));
		}
		manager.updating = false;
	}
}
