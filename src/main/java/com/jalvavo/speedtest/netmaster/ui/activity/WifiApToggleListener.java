/*
 * Reacts to the hotspot password switch. Switching it on shows the password field and enables or
 * greys the confirm button from the SSID and password lengths, with securityType 1. Switching it
 * off hides the field, leaves the button to the activity's SSID check, and sets securityType 0.
 * Either way the switch state is saved to preferences.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;
import android.widget.CompoundButton;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

class WifiApToggleListener implements CompoundButton.OnCheckedChangeListener {

    final WifiAPActivity activity;

    WifiApToggleListener(WifiAPActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        if (z) {
            this.activity.passwordEdit.setVisibility(View.VISIBLE);
            this.activity.passwordHintView.setVisibility(View.GONE);
            // An SSID that is empty or only spaces disables the confirm button outright.
            if (this.activity.ssidEdit.getText().toString().trim().length() > 0) {
                this.activity.confirmButton.setEnabled(true);
                // The button is enabled with any non-blank SSID, but only looks active when the
                // trimmed password has at least 8 characters; "abc1234" (7) gets the unavailable
                // background.
                if (this.activity.passwordEdit.getText().toString().trim().length() >= 8) {
                    this.activity.confirmButton.setBackgroundResource(R.drawable.booster_btn_selector);
                } else {
                    this.activity.confirmButton.setBackgroundResource(R.drawable.booster_button_unavailiable);
                }
                this.activity.confirmButton.postInvalidate();
            } else {
                this.activity.confirmButton.setEnabled(false);
                this.activity.confirmButton.setBackgroundResource(R.drawable.booster_button_unavailiable);
                this.activity.confirmButton.postInvalidate();
            }
            // securityType is set after the button update and read elsewhere in the activity: 1
            // with the password switch on, 0 with it off.
            this.activity.securityType = 1;
        } else {
            this.activity.passwordEdit.setVisibility(View.GONE);
            this.activity.passwordHintView.setVisibility(View.INVISIBLE);
            // With no password needed, the button state depends only on the trimmed SSID length.
            this.activity.updateConfirmButton(this.activity.ssidEdit.getText().toString().trim().length());
            this.activity.securityType = 0;
        }
        // Reads the switch itself rather than z; both hold the new checked state inside this
        // callback.
        WifiBoosterPrefs.getInstance().setHotPwdNeed(this.activity.passwordSwitch.isChecked());
    }
}
