/*
 * Reuses the join-Wi-Fi layout to report a Wi-Fi scan result: showWifiScanResult shows the dialog,
 * hides the password field and the visibleLayout row, and fills in a title, a content line ending
 * in the given SSID highlighted, a description and the connect button. Either button tells the
 * WifiListener, if one is set, and then dismisses. showWifiScanResult is the way to display it,
 * since it calls show() before touching the views that onCreate binds.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

public class WifiScanDialog extends android.support.v7.app.AppCompatDialog implements android.view.View.OnClickListener {
    private WifiListener listener;
    private ImageView iconView;
    private TextView ssidText;
    private EditText passwordInput;
    private TextView contentText;
    private TextView contentDescText;
    private TextView cancelButton;
    private TextView connectButton;
    private LinearLayout visibleLayout;
    private Context context;

    public WifiScanDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The listener hears of the click before the dialog closes; with none set, the click only
     * dismisses.
     */
    public void onClick(View view) {
        int n = view.getId();
        if (n == R.id.cancel) {
            if (listener != null)
                listener.onCancel();
            dismiss();
        } else if (n == R.id.connect) {
            if (listener != null)
                listener.onConnect();
            dismiss();
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_join_wifi);
        // After setContentView, so findViewById can find the inflated views.
        bindViews();
    }

    private void bindViews() {
        iconView = (ImageView) findViewById(R.id.icon);
        ssidText = (TextView) findViewById(R.id.ssid);
        passwordInput = (EditText) findViewById(R.id.pass);
        contentText = (TextView) findViewById(R.id.content);
        contentDescText = (TextView) findViewById(R.id.contentDes);
        visibleLayout = (LinearLayout) findViewById(R.id.visibleLayout);
        cancelButton = (TextView) findViewById(R.id.cancel);
        connectButton = (TextView) findViewById(R.id.connect);
        cancelButton.setOnClickListener(this);
        connectButton.setOnClickListener(this);
    }

    public void setListener(WifiListener wifilistener) {
        listener = wifilistener;
    }

    public void showWifiScanResult(String s) {
        // Shown first, so onCreate has bound every view this method sets.
        super.show();
        iconView.setBackgroundResource(R.drawable.wifiscan_dialog_icon);
        ssidText.setText(context.getString(R.string.home_wifi_sec_title));
        passwordInput.setVisibility(View.GONE);
        // The given SSID is formatted into the content string resource.
        String s1 = context.getString(R.string.wifiscan_dialog_content, new Object[]{s});
        AppLogger.debug("mytest", (new StringBuilder()).append("wifiscandialog show content = ").append(s1).append(", connSSID len = ").append(s.length()).append(", ssid len = ").append(s1.length()).toString());
        SpannableString spannablestring = new SpannableString(s1);
        // Highlight the SSID at the end of the content text
        spannablestring.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.new_background_color)), s1.length() - s.length() - 1, s1.length(), 17);
        contentText.setText(spannablestring);
        contentText.setVisibility(View.VISIBLE);
        contentDescText.setText(context.getString(R.string.wifiscan_dialog_contentDes));
        contentDescText.setVisibility(View.VISIBLE);
        // Hides the visibleLayout row as well as the password field.
        visibleLayout.setVisibility(View.GONE);
        connectButton.setText(context.getResources().getString(R.string.wifiscan_dialog_button));
        connectButton.setTextColor(context.getResources().getColor(R.color.new_background_color));
    }

    public void dismiss() {
        super.dismiss();
    }
    /**
     * Implemented by the caller; onClick calls onCancel or onConnect just before dismissing.
     */
    public static interface WifiListener {

        public abstract void onConnect();

        public abstract void onCancel();
    }
}
