/*
 * Shows a connection-failure dialog near the top of the screen. showFailure is the entry point: it
 * calls show() first, which runs onCreate on the first show and binds the views, and then fills in
 * the title, message, icon and buttons for the failure type. The close button dismisses the
 * dialog; the second button, shown only for type 1, calls the ShortcutCallback set with
 * setCallback, if there is one.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;

public class ShortcutDialog2 extends android.support.v7.app.AppCompatDialog implements android.view.View.OnClickListener {

    private TextView titleText;
    private TextView messageText;
    private TextView cancelButton;
    private TextView createShortcutButton;
    /**
     * Null until setCallback and again after clearCallback; onClick checks it before use.
     */
    private ShortcutDialog2.ShortcutCallback callback;
    private ImageView iconView;

    public ShortcutDialog2(Context context) {
        super(context);
        callback = null;
    }

    /**
     * Window feature and layout attributes are applied before setContentView, since window
     * features must be requested before content is added. The title is removed, the height
     * wraps the content, and the gravity pins the dialog to the top.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        WindowManager.LayoutParams layoutparams = getWindow().getAttributes();
        layoutparams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // On a 1080 px wide display the width is 928, as the cast drops the fraction of 928.8.
        layoutparams.width = (int) (display.getWidth() * 0.86D);
        layoutparams.gravity = Gravity.TOP;
        // Offset down from the top: a 1920 px tall display gives y = 153.
        layoutparams.y = (int) (display.getHeight() * 0.08D);
        getWindow().setAttributes(layoutparams);
        getWindow().setBackgroundDrawableResource(R.color.transparent_background);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_shortcut);
        // Runs after setContentView, since findViewById only finds views once the layout is
        // inflated.
        bindViews();
    }

    private void bindViews() {
        iconView = (ImageView) findViewById(R.id.top_icon);
        titleText = (TextView) findViewById(R.id.dialog_score_title);
        messageText = (TextView) findViewById(R.id.dialog_score_msg);
        cancelButton = (TextView) findViewById(R.id.cancel);
        createShortcutButton = (TextView) findViewById(R.id.createSC);
    }

    /**
     * Clicks only arrive from the two buttons that showFailure registers.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.cancel)
            dismiss();
        else if (view.getId() == R.id.createSC && callback != null)
            callback.onCreateShortcut();
    }

    public void showFailure(int failType) {
        // Shown before any view is touched: show() triggers onCreate the first time, and the
        // fields stay null until bindViews runs there.
        super.show();
        AppLogger.debug("VpnTag", "show failType = " + failType);
        titleText.setText(getContext().getString(R.string.vpn_conn_fail_title));
        cancelButton.setOnClickListener(this);
        cancelButton.setText(getContext().getString(R.string.hot_btn_close));

        // Types 1 to 3 pick the icon, message and close-button color; any other value leaves these
        // as the layout or an earlier call left them.
        switch (failType) {
            case 1:
                iconView.setBackgroundResource(R.drawable.vpn_conn_fail_wifi);
                messageText.setText(getContext().getString(R.string.vpn_conn_fail_content1));
                cancelButton.setTextColor(getContext().getResources().getColor(R.color.black_47));
                // Only type 1 shows the second button and registers its click listener; types 2
                // and 3 hide it.
                createShortcutButton.setVisibility(View.VISIBLE);
                createShortcutButton.setOnClickListener(this);
                createShortcutButton.setText(getContext().getString(R
                        .string.check_risk_btn));
                break;
            case 2:
                iconView.setBackgroundResource(R.drawable.vpn_conn_fail_data);
                messageText.setText(getContext().getString(R.string.vpn_conn_fail_content1));
                createShortcutButton.setVisibility(View.GONE);
                cancelButton.setTextColor(getContext().getResources().getColor(R.color
                        .new_background_color));
                break;
            case 3:
                iconView.setBackgroundResource(R.drawable.vpn_conn_fail_server);
                messageText.setText(getContext().getString(R.string.vpn_conn_fail_content2));
                createShortcutButton.setVisibility(View.GONE);
                cancelButton.setTextColor(getContext().getResources().getColor(R.color.new_background_color));
                break;
            default:
                break;
        }
    }

    public void setCallback(ShortcutDialog2.ShortcutCallback shortcutcallback) {
        callback = shortcutcallback;
    }

    /**
     * After this, a click on the second button does nothing.
     */
    public void clearCallback() {
        callback = null;
    }

    public void dismissIfShowing() {
        if (isShowing())
            dismiss();
    }

    /**
     * Implemented by whoever handles the second button; onClick calls onCreateShortcut.
     */
    public static interface ShortcutCallback {

        public abstract void onCreateShortcut();
    }
}
