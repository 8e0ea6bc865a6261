/*
 * Copies a checkbox's new checked state into the AppDetail held by the AppItemClickListener that
 * installed this listener after a row click.
 */
package com.jalvavo.speedtest.netmaster.adapter;

import android.widget.CompoundButton;

class AppCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final AppItemClickListener outerItemListener;

    AppCheckChangeListener(AppItemClickListener outerItemListener) {
        this.outerItemListener = outerItemListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Only the model flag is written here, through the outer listener's app field.
        outerItemListener.app.setChecked(b);
    }
}
