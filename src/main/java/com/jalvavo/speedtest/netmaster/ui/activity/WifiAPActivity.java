/*
 * Prefills the form from the stored hotspot configuration. refreshState keeps the inputs, the
 * button and isApEnabled in step with the real access-point state; it runs on every resume and
 * after each start or stop attempt. Text edits and the password switch feed updateConfirmButton.
 * When starting needs a system change, enableAp asks BoosterService to start watching, and
 * onResume sends the matching stop extra when the user comes back.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavo.speedtest.netmaster.BoosterService;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.common.WifiConstants;
import com.jalvavo.speedtest.netmaster.utils.WifiApManager;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

/**
 * Hotspot screen: name, optional password (at least 8 characters) and an on/off button driving
 * WifiApManager. The result code of startWifiAp is shown to the user.
 */
public class WifiAPActivity extends BaseAppCompatActivity {

    /**
     * Set only by refreshState from WifiApManager. While it is true, the inputs are locked and the
     * button turns the hotspot off.
     */
    boolean isApEnabled;
    EditText ssidEdit;
    EditText passwordEdit;
    View passwordHintView;
    TextView confirmButton;
    CompoundButton passwordSwitch;
    /**
     * 1 with a password, 0 open.
     */
    int securityType;
    private TextView stateText;
    /**
     * "write_setting_check" or "wlan_switch_check" while BoosterService watches for the user to
     * grant WRITE_SETTINGS or switch Wi-Fi off; stopped when the screen comes back.
     */
    private String serviceCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_ap);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.hot_title);
        }
        ssidEdit = (EditText) findViewById(R.id.hot_ssid);
        passwordEdit = (EditText) findViewById(R.id.hot_password);
        passwordHintView = findViewById(R.id.hot_password_hint);
        passwordSwitch = (CompoundButton) findViewById(R.id.hot_password_switch);
        confirmButton = (TextView) findViewById(R.id.hot_confirm);
        stateText = (TextView) findViewById(R.id.hot_state);

        WifiConfiguration config = WifiApManager.getInstance().getWifiApConfiguration();
        // Falls back to hot_default_name when there is no stored configuration or its SSID is
        // null.
        ssidEdit.setText(config != null && config.SSID != null ? config.SSID : getString(R.string.hot_default_name));
        if (config != null && config.preSharedKey != null) {
            passwordEdit.setText(config.preSharedKey);
        }
        ssidEdit.addTextChangedListener(new HotspotTextWatcher());
        passwordEdit.addTextChangedListener(new HotspotTextWatcher());
        // The switch starts from the saved preference, not from whether the stored configuration
        // has a key.
        passwordSwitch.setChecked(WifiBoosterPrefs.getInstance().isHotPwdNeed());
        WifiApToggleListener toggleListener = new WifiApToggleListener(this);
        passwordSwitch.setOnCheckedChangeListener(toggleListener);
        // setChecked ran before the listener was attached and did not notify it, so the listener
        // is called by hand to apply the initial state.
        toggleListener.onCheckedChanged(passwordSwitch, passwordSwitch.isChecked());
        confirmButton.setOnClickListener(new WifiApButtonListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ends the watch started in enableAp; for example, write_setting_check_start is answered
        // with write_setting_check_stop. The field is then cleared, so the stop is sent only once.
        if (serviceCheck != null) {
            sendServiceExtra(serviceCheck + "_stop");
            serviceCheck = null;
        }
        // Re-read on every resume, since the hotspot may have changed while this screen was in the
        // background.
        refreshState();
    }

    private void refreshState() {
        // Any state other than WIFI_AP_STATE_ENABLED, including a transitional one, counts as off.
        isApEnabled = WifiApManager.getInstance().getWifiApState() == WifiConstants.WIFI_AP_STATE_ENABLED;
        stateText.setText(isApEnabled ? R.string.hot_state_on : R.string.hot_state_off);
        confirmButton.setText(isApEnabled ? R.string.hot_turn_off : R.string.hot_turn_on);
        ssidEdit.setEnabled(!isApEnabled);
        passwordEdit.setEnabled(!isApEnabled);
        passwordSwitch.setEnabled(!isApEnabled);
        updateConfirmButton(ssidEdit.getText().toString().trim().length());
    }

    /**
     * The button needs a non-blank name; with the password switch on, a password shorter than 8
     * characters draws it as unavailable and shows the hint.
     */
    final void updateConfirmButton(int ssidLength) {
        // While the hotspot is on, the button stays enabled, so it can turn the hotspot off even
        // when the name is empty.
        confirmButton.setEnabled(isApEnabled || ssidLength > 0);
        // Uses the trimmed length. For example, "abc1234" (7) is short, "12345678" is not, and
        // eight spaces count as 0.
        boolean shortPassword = passwordSwitch.isChecked() && passwordEdit.getText().toString().trim().length() < 8;
        // A short password only changes the background; the button stays enabled, and enableAp
        // makes its own length check.
        confirmButton.setBackgroundResource(ssidLength > 0 && !shortPassword ? R.drawable.booster_btn_selector : R.drawable.booster_button_unavailiable);
        // The hint's visibility is only updated while the switch is on.
        if (passwordSwitch.isChecked()) {
            passwordHintView.setVisibility(shortPassword ? View.VISIBLE : View.GONE);
        }
    }

    final void enableAp() {
        String ssid = ssidEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        // The check uses securityType, not the switch. With 0, the password is still passed but an
        // open hotspot is requested.
        if (securityType == 1 && password.length() < 8) {
            Toast.makeText(this, R.string.hot_password_short, Toast.LENGTH_SHORT).show();
            return;
        }
        // Handled codes: 1 on, 0 failed, -2 needs WRITE_SETTINGS, -3 Wi-Fi must be switched off.
        // Any other value is reported as unsupported.
        int result = WifiApManager.getInstance().startWifiAp(ssid, password, securityType == 1, false);
        int message;
        switch (result) {
            case 1:
                message = R.string.hot_result_on;
                break;
            case 0:
                message = R.string.hot_result_failed;
                break;
            case -2:
                // WifiApManager opened the write-settings screen; the service watches for the grant.
                serviceCheck = "write_setting_check";
                sendServiceExtra(serviceCheck + "_start");
                message = R.string.hot_permission;
                break;
            case -3:
                serviceCheck = "wlan_switch_check";
                sendServiceExtra(serviceCheck + "_start");
                message = R.string.hot_result_wifi_on;
                break;
            default:
                message = R.string.hot_result_unsupported;
                break;
        }
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // Runs after every attempt, so after a failed start the form stays editable.
        refreshState();
    }

    final void disableAp() {
        // When stopWifiAp returns false, only a toast is added; the state is still re-read.
        if (!WifiApManager.getInstance().stopWifiAp()) {
            Toast.makeText(this, R.string.hot_result_failed, Toast.LENGTH_SHORT).show();
        }
        refreshState();
    }

    private void sendServiceExtra(String extra) {
        Intent intent = new Intent(this, BoosterService.class);
        intent.putExtra(extra, true);
        // Only the Wi-Fi watch carries from_wifi_ap. Both wlan_switch_check_start and
        // wlan_switch_check_stop get it; the write-settings extras do not.
        if (extra.startsWith("wlan_switch")) {
            intent.putExtra("from_wifi_ap", true);
        }
        // Each call reaches BoosterService as a new start command with its single boolean extra.
        startService(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class HotspotTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Both fields share this watcher and always pass the SSID length, so a password edit
            // also re-checks the name.
            updateConfirmButton(ssidEdit.getText().toString().trim().length());
        }
    }
}
