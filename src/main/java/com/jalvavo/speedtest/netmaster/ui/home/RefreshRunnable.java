/*
 * Rebuilds the app traffic list on a worker thread, stores it in the fragment and asks its handler
 * to display it.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import com.jalvavo.speedtest.netmaster.model.traffic.AppTrafficInfo;

import java.util.List;

class RefreshRunnable implements Runnable {
    final MonitorFragment fragment;

    RefreshRunnable(MonitorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // While the list is built, dataLoading stays false so the handler skips drawing, and
        // adAdded is reset because the new list has no ad row yet.
        fragment.dataLoading = false;
        fragment.adAdded = false;
        List<AppTrafficInfo> list = fragment.buildAppList();
        synchronized (fragment.listLock) {
            fragment.appList = list;
        }
        fragment.dataLoading = true;
        // The handler is checked for null because onDestroyView may have cleared it while the list
        // was being built.
        if (fragment.appList != null && fragment.handler != null) {
            fragment.handler.sendEmptyMessage(MonitorFragment.MSG_REFRESH_DATA);
        }
    }
}
