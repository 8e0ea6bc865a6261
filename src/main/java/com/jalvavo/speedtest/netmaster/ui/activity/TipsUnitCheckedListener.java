/*
 * Keeps TipsDialogActivity's useGb flag in step with the unit radio group: the GB button sets it
 * and the MB button clears it.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.widget.RadioGroup;

import com.jalvavo.speedtest.netmaster.R;

class TipsUnitCheckedListener implements android.widget.RadioGroup.OnCheckedChangeListener {

    final TipsDialogActivity activity;

    TipsUnitCheckedListener(TipsDialogActivity activity) {
        this.activity = activity;
    }

    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        radioGroup.getCheckedRadioButtonId();
        // The id is read from the group rather than from checkedId; any other id, including -1
        // when no button is checked, falls back to GB.
        switch (radioGroup.getCheckedRadioButtonId()) {
            case R.id.radio_button_gb:
                this.activity.useGb = true;
                return;
            case R.id.radio_button_mb:
                this.activity.useGb = false;
                return;
            default:
                this.activity.useGb = true;
                return;
        }
    }
}
