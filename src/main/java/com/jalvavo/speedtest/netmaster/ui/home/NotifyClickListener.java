/*
 * Opens the notification tips dialog activity when the data monitor's notification icon is tapped,
 * building the intent from the fragment's context.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.view.View;

import com.jalvavo.speedtest.netmaster.ui.activity.NotifyTipsDialogActivity;

class NotifyClickListener implements View.OnClickListener {

    final MonitorDataFragment fragment;

    NotifyClickListener(MonitorDataFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.getActivity().startActivity(NotifyTipsDialogActivity.newIntent(fragment.getContext()));
    }
}
