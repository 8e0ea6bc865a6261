/*
 * Click handler that closes the RealtimeDialog it was built with; RealtimeDialog attaches it to
 * its got_it view.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.view.View;

class GotItClickListener implements View.OnClickListener {
    final RealtimeDialog dialog;

    GotItClickListener(RealtimeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
