/*
 * Forwards a Wi-Fi switch tap to the list fragment's callback when one is set, and always records
 * a tracking event.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

import com.jalvavo.speedtest.netmaster.stats.EventTracker;

class WifiSwitchClickListener implements View.OnClickListener {

    final WifiListFragment fragment;

    WifiSwitchClickListener(WifiListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.callback != null)
            fragment.callback.triggerSwitchClick();

        Map<String, String> map = new HashMap<>();
        // The state value is fixed at 1 for every tap.
        map.put("state", "1");
        EventTracker.track("expert_wifi_switch", map);
    }
}
