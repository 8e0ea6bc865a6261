/*
 * Watches the password field and gates the dialog's connect button on length: after trimming,
 * eight or more characters enable it in the theme color, and anything shorter disables it and
 * greys it.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.text.Editable;
import android.text.TextWatcher;

import com.jalvavo.speedtest.netmaster.R;

class PasswordTextWatcher implements TextWatcher {

    final WifiPasswordDialog dialog;
    String text;

    PasswordTextWatcher(WifiPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed first, so "  abc1234 " counts as 7 characters and keeps the button disabled;
        // only the length is checked.
        text = String.valueOf(s).trim();
        if (text.length() >= 8) {
            dialog.connectButton.setEnabled(true);
            dialog.connectButton.setTextColor(dialog.context.getResources().getColor(R.color.theme));
        } else {
            dialog.connectButton.setTextColor(dialog.context.getResources().getColor(R.color.black_47));
            dialog.connectButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
