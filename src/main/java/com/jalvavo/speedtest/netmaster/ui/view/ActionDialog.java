/*
 * Shows a two-button dialog for one Wi-Fi item and reports which button was pressed. The caller
 * sets a listener, then calls show with the item and two flags that decide which buttons are
 * visible. A click closes the dialog, then passes the clicked view's id and the stored item to the
 * listener, which tells connect from forget by that id.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.model.wifilist.WifiItem;

/**
 * Long-click menu of a Wi-Fi row: connect (hidden for the current network) and forget (only for
 * saved networks and the current one).
 */
public class ActionDialog extends AppCompatDialog implements View.OnClickListener {

    private ActionDialogListener listener;
    /**
     * Replaced on every show and handed back on click, so the listener always gets the item of the
     * latest show.
     */
    private WifiItem wifiItem;
    private TextView titleText;
    private View connectButton;
    private View forgetButton;

    public ActionDialog(Context context) {
        super(context);
    }

    public void setListener(ActionDialogListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wifi_action);
        titleText = (TextView) findViewById(R.id.ssid);
        connectButton = findViewById(R.id.connect_it);
        forgetButton = findViewById(R.id.forgot_it);
        connectButton.setOnClickListener(this);
        forgetButton.setOnClickListener(this);
    }

    /**
     * show() runs onCreate on first use, which binds the views used below.
     */
    public void show(WifiItem item, boolean canForget, boolean isCurrent) {
        wifiItem = item;
        super.show();
        titleText.setText(item.getSsid());
        connectButton.setVisibility(isCurrent ? View.GONE : View.VISIBLE);
        forgetButton.setVisibility(canForget ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Dismissal comes first, so the dialog closes even when no listener has been set.
        dismiss();
        if (listener != null) {
            listener.onDialogButtonClick(view.getId(), wifiItem);
        }
    }

    public interface ActionDialogListener {
        void onDialogButtonClick(int viewId, WifiItem item);
    }
}
