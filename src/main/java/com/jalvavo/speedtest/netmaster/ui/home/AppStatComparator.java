/*
 * Sorts app traffic entries from highest to lowest traffic, so the heaviest users come first;
 * MonitorFragment.buildAppList passes it to Collections.sort.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import com.jalvavo.speedtest.netmaster.model.traffic.AppTrafficInfo;

import java.util.Comparator;

class AppStatComparator implements Comparator<AppTrafficInfo> {
    final MonitorFragment fragment;

    AppStatComparator(MonitorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(AppTrafficInfo o1, AppTrafficInfo o2) {
        return compareItems(o1, o2);
    }

    /**
     * Equal traffic returns 0, and Collections.sort is stable, so tied entries keep the order they
     * were collected in.
     */
    public int compareItems(AppTrafficInfo o1, AppTrafficInfo o2) {
        if (o1.getTraffic() > o2.getTraffic()) {
            return -1;
        } else if (o1.getTraffic() < o2.getTraffic()) {
            return 1;
        } else {
            return 0;
        }
    }
}
