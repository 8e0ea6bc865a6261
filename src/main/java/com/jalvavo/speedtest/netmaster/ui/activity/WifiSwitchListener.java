package com.jalvavo.speedtest.netmaster.ui.activity;

import android.widget.CompoundButton;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.WifiUtils;

/**
 * The float panel's Wi-Fi switch: turns Wi-Fi on or off and updates the SSID line. A new SSID after
 * connecting arrives through FloatWindowActivity.onBoosterStateChanged(5).
 */
class WifiSwitchListener implements CompoundButton.OnCheckedChangeListener {

    final FloatWindowActivity activity;

    WifiSwitchListener(FloatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        activity.wifiManager.setWifiEnabled(isChecked);
        if (isChecked && WifiUtils.getInstance().getSignalLevel() != 99) {
            activity.ssidText.setText(WifiUtils.getInstance().getSsid());
        } else {
            activity.ssidText.setText(R.string.wifi_no_data);
        }
    }
}
