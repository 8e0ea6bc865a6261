/*
 * Dialog for joining or leaving a Wi-Fi network, filled by showWifi in one of two modes. In
 * password mode the user types a password, the checkbox toggles masking, and PasswordTextWatcher
 * enables the connect button at eight trimmed characters; that button reports onConnect(ssid,
 * password, 3) or onDisconnect. In free mode a notice and separate buttons appear, freeConnect
 * reports onConnect(ssid, "", 1) for security type 0, and the checkbox instead edits a stored
 * string of checked free networks. Each button dismisses the dialog, which also clears the
 * password field.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.wifilist.WifiItem;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

public class WifiPasswordDialog extends android.support.v7.app.AppCompatDialog implements android.view.View.OnClickListener, android.widget.CompoundButton.OnCheckedChangeListener {

    private WifiDialogListener listener;
    private String currentSsid;
    private EditText passwordInput;
    private ImageView iconView;
    private TextView ssidText;
    private TextView cancelButton;
    private LinearLayout visibleLayout;
    private CheckBox showPasswordCheckBox;
    /**
     * Set from showWifi's second argument; makes both connect buttons call onDisconnect instead of
     * onConnect.
     */
    private boolean connected;
    /**
     * Package-private because PasswordTextWatcher enables, disables and recolors it.
     */
    TextView connectButton;
    /**
     * Set by showWifi; freeConnect reads its security type.
     */
    private WifiItem wifiItem;
    /**
     * Chooses what the checkbox does: masking in password mode, the stored free-network list in
     * free mode.
     */
    private boolean freeWifi;
    private LinearLayout headerLayout;
    private LinearLayout bottomButtonLayout;
    private LinearLayout freeBottomLayout;
    private TextView freeNoticeText;
    private TextView freeDescText;
    private Button freeCancelButton;
    private Button freeConnectButton;
    /**
     * While true, unchecking the box in free mode leaves the stored list alone; showWifi sets it
     * for a new SSID, and checking the box clears it.
     */
    private boolean freeChecked;
    private android.text.TextWatcher passwordWatcher;
    /**
     * Package-private so PasswordTextWatcher can read colors.
     */
    Context context;

    public WifiPasswordDialog(Context context) {
        super(context);
        ssidText = null;
        cancelButton = null;
        connectButton = null;
        passwordInput = null;
        showPasswordCheckBox = null;
        listener = null;
        currentSsid = null;
        visibleLayout = null;
        passwordVisible = true;
        connected = false;
        wifiItem = null;
        freeWifi = false;
        freeChecked = false;
        // Created once, so clearPasswordWatcher can remove the same instance that bindViews adds.
        passwordWatcher = new PasswordTextWatcher(this);
        this.context = context;
    }

    public void setListener(WifiPasswordDialog.WifiDialogListener wifidialoglistener) {
        listener = wifidialoglistener;
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.dialog_join_wifi);
        // After setContentView, since the views exist only once the layout is inflated.
        bindViews();
    }

    private void bindViews() {
        iconView = (ImageView) findViewById(R.id.icon);
        ssidText = (TextView) findViewById(R.id.ssid);
        cancelButton = (TextView) findViewById(R.id.cancel);
        connectButton = (TextView) findViewById(R.id.connect);
        showPasswordCheckBox = (CheckBox) findViewById(R.id.checkbox);
        passwordInput = (EditText) findViewById(R.id.pass);
        visibleLayout = (LinearLayout) findViewById(R.id.visibleLayout);
        // The password starts masked until the checkbox is checked.
        passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        headerLayout = (LinearLayout) findViewById(R.id.head);
        bottomButtonLayout = (LinearLayout) findViewById(R.id.ll_BottomButton);
        freeBottomLayout = (LinearLayout) findViewById(R.id.llFreeWifiBottom);
        freeNoticeText = (TextView) findViewById(R.id.tvFreeNoticeContent);
        freeDescText = (TextView) findViewById(R.id.tvCheckboxDescription);
        freeCancelButton = (Button) findViewById(R.id.freeCancel);
        freeConnectButton = (Button) findViewById(R.id.freeConnect);
        freeCancelButton.setOnClickListener(this);
        freeConnectButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        showPasswordCheckBox.setOnCheckedChangeListener(this);
        passwordInput.addTextChangedListener(passwordWatcher);
    }

    public void clearPasswordWatcher() {
        // Null before onCreate has run, when there is nothing to remove.
        if (passwordInput != null)
            passwordInput.removeTextChangedListener(passwordWatcher);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.cancel)
            dismiss();
        else if (view.getId() == R.id.connect) {
            // Without a listener the click only dismisses.
            if (listener != null)
                if (!connected) {
                    // Sent untrimmed, although the watcher measures the trimmed length.
                    String s = passwordInput.getText().toString();
                    listener.onConnect(currentSsid, s, 3);
                } else {
                    listener.onDisconnect();
                }
            dismiss();
        } else if (view.getId() == R.id.freeCancel)
            dismiss();
        else if (view.getId() == R.id.freeConnect) {
            if (listener != null)
                if (!connected) {
                    // Only security type 0 triggers onConnect here; other types close the dialog
                    // with no callback.
                    if (wifiItem.getSecurityType() == 0)
                        listener.onConnect(currentSsid, "", 1);
                } else {
                    listener.onDisconnect();
                }
            dismiss();
        }
    }

    public void dismiss() {
        // Clearing the text also fires the watcher, which disables the connect button again; the
        // field must already be bound by onCreate.
        passwordInput.setText("");
        super.dismiss();
    }

    public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
        byte byte0 = 0;
        if (!freeWifi) {
            // The cursor is moved to the end both before and after the transformation is swapped,
            // so it stays after the last character.
            passwordInput.setSelection(passwordInput.getText().toString().length());
            if (flag)
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            else
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordInput.setSelection(passwordInput.getText().toString().length());
        } else if (flag) {
            // Checked free SSIDs are stored as one string, each entry prefixed with two quote characters
            WifiBoosterPrefs.getInstance().setFreeWifiDialog(false);
            // Entries are prepended: checking A while ""B is stored gives ""A""B, and checking A
            // again stores it twice.
            WifiBoosterPrefs.getInstance().setCheckedAllFreeWifi((new StringBuilder()).append("\"\"").append(currentSsid).append(WifiBoosterPrefs.getInstance().getCheckedAllFreeWifi()).toString());
            // Cleared so that a later uncheck removes this SSID again.
            freeChecked = false;
        } else {
            // Unchecking turns the free-network dialog preference back on before the stored list
            // is edited.
            WifiBoosterPrefs.getInstance().setFreeWifiDialog(true);
            // Set by showWifi for a different SSID, in which case the list is left as it is.
            if (!freeChecked) {
                String s = WifiBoosterPrefs.getInstance().getCheckedAllFreeWifi();
                AppLogger.log((new StringBuilder()).append("cancel check , before allFreeWifi  = ").append(s).toString());
                if (!TextUtils.isEmpty(s)) {
                    // A leading delimiter gives an empty first element, so ""B""A splits into "",
                    // "B", "A". Only an exact match removes anything, and the list is rebuilt
                    // without every entry equal to that SSID.
                    String as[] = s.split("\"\"");
                    // Linear scan for the first element equal to currentSsid; the rebuild below
                    // runs at most once.
                    do {
                        if (byte0 >= as.length)
                            break;
                        if (as[byte0].equals(currentSsid)) {
                            // The -1 limit keeps trailing empty elements: ""A""B""A with SSID A
                            // splits into "", A, B, A and is rebuilt as ""B.
                            String parts[] = s.split("\"\"", -1);
                            StringBuilder rebuilt = new StringBuilder(parts[0]);
                            for (int i = 1; i < parts.length; i++)
                                if (!parts[i].equals(currentSsid))
                                    rebuilt.append("\"\"").append(parts[i]);
                            String s1 = rebuilt.toString();
                            AppLogger.log((new StringBuilder()).append("cancel check ,after  allCheckFreeWifi = ").append(s1).toString());
                            // Saved only when a match was found; with no match the stored string
                            // is untouched.
                            WifiBoosterPrefs.getInstance().setCheckedAllFreeWifi(s1);
                            break;
                        }
                        byte0++;
                    } while (true);
                }
            }
        }
    }

    public void showWifi(WifiItem wifiitem, boolean flag, boolean flag1) {
        // A null item shows nothing.
        if (wifiitem != null) {
            // Shown first, so onCreate has bound the views that the rest of this method sets.
            super.show();
            wifiItem = wifiitem;
            currentSsid = wifiitem.getSsid();
            freeWifi = flag1;
            iconView.setBackgroundResource(R.drawable.ic_dialog_wifi_input);
            // For an SSID other than the stored free-connect one, the checkbox is reset; if it was
            // checked, the resulting onCheckedChanged runs before freeChecked becomes true and so
            // still sees the old value.
            if (!WifiBoosterPrefs.getInstance().getFreeWifiConnectSsid().equals(wifiitem.getSsid())) {
                showPasswordCheckBox.setChecked(false);
                freeChecked = true;
                AppLogger.log((new StringBuilder()).append(" isReset  ssid = ").append(currentSsid).toString());
            }
            // Password mode: header in the theme color, password field and standard buttons shown,
            // free-mode notice and buttons hidden.
            if (!flag1) {
                String s = (new StringBuilder()).append("Wi-Fi: ").append(currentSsid).toString();
                // Without a context the title falls back to the fixed prefix "Wi-Fi: ".
                s = context == null ? s : (new StringBuilder()).append(context.getString(R.string.wifi_ssid_title)).append(currentSsid).toString();
                ssidText.setText(s);
                connected = flag;
                // Disabled until the watcher sees eight trimmed characters.
                connectButton.setEnabled(false);
                headerLayout.setBackgroundResource(R.color.theme);
                passwordInput.setVisibility(View.VISIBLE);
                bottomButtonLayout.setVisibility(View.VISIBLE);
                freeNoticeText.setVisibility(View.GONE);
                if (context != null)
                    freeDescText.setText(context.getString(R.string.wifi_show_password));
                freeBottomLayout.setVisibility(View.GONE);
                // Already connected: no password is needed, so the field and the visibleLayout row
                // are hidden and the button is enabled at once as the disconnect button.
                if (flag) {
                    passwordInput.setVisibility(View.GONE);
                    visibleLayout.setVisibility(View.GONE);
                    s = context != null ? context.getString(R.string.wifi_dialog_disconnect) : "DISCONNECT";
                    connectButton.setText(s);
                    connectButton.setEnabled(true);
                } else {
                    String s1 = context != null ? context.getString(R.string.wifi_join_dia_connect) : "CONNECT";
                    passwordInput.setVisibility(View.VISIBLE);
                    visibleLayout.setVisibility(View.VISIBLE);
                    connectButton.setText(s1);
                    connectButton.setEnabled(false);
                }
            } else {
                // Free mode: gradient header, bare SSID title, notice text and free buttons, with
                // the password field and standard buttons hidden.
                headerLayout.setBackgroundResource(R.drawable.dialog_title_gradient_bg);
                ssidText.setText(currentSsid);
                connected = flag;
                passwordInput.setVisibility(View.GONE);
                bottomButtonLayout.setVisibility(View.GONE);
                freeNoticeText.setVisibility(View.VISIBLE);
                if (context != null) {
                    freeNoticeText.setText(context.getString(R.string.connect_free_wifi_notice));
                    freeDescText.setText(context.getString(R.string.free_wifi_description));
                }
                freeBottomLayout.setVisibility(View.VISIBLE);
                connected = flag;
            }
        }
    }

    private boolean passwordVisible;
    /**
     * onConnect receives the SSID, the password and a code: 3 from the password button, 1 from the
     * free button with an empty password.
     */
    public static interface WifiDialogListener {

        public abstract void onConnect(String s, String s1, int i);

        public abstract void onDisconnect();
    }
}
