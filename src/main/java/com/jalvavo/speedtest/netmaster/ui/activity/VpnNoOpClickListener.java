/*
 * Click listener whose handler does nothing, which gives a view a click handler with no effect.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.view.View;

class VpnNoOpClickListener implements View.OnClickListener {

    final VpnActivity activity;

    VpnNoOpClickListener(VpnActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
    }
}
