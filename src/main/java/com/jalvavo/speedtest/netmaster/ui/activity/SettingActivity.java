/*
 * Settings screen with a language entry and switches for the ongoing notification and the floating
 * window, both set from WifiBoosterPrefs when the screen opens. onCreate first records an
 * ongoing-notification tap carried in the intent, then sets up the toolbar and rows, and logs
 * which entrance opened the page. Taps on the rows flip the matching switch, store its new state,
 * and then either cancel the feature or call BoosterUtil.refreshBoosterIfNeeded().
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.BoosterService;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.BoosterUtil;
import com.jalvavo.speedtest.netmaster.utils.NotificationUtil;
import com.jalvavo.speedtest.netmaster.utils.PrefsHelper;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private RelativeLayout floatLayout, notificationLayout;
    private SwitchCompat floatSwitch, notifySwitch;
    private LinearLayout languageLayout;
    private Toolbar toolbar;
    private TextView languageDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        handleOngoingSetting();
        initToolbar();
        initViews();
        reportEntrance();
    }

    private void initViews() {
        languageLayout = (LinearLayout) findViewById(R.id.ll_language);
        notificationLayout = (RelativeLayout) findViewById(R.id.rl_notification);
        floatLayout = (RelativeLayout) findViewById(R.id.rl_float);
        notifySwitch = (SwitchCompat) findViewById(R.id.notify_switch);
        floatSwitch = (SwitchCompat) findViewById(R.id.float_switch);
        languageDesc = (TextView) findViewById(R.id.tv_language_title_des);

        languageLayout.setOnClickListener(this);
        notificationLayout.setOnClickListener(this);
        floatLayout.setOnClickListener(this);
        // The switches start from the stored preferences, so the row handlers can take the new
        // state from the current checked state.
        notifySwitch.setChecked(WifiBoosterPrefs.getInstance().isNotificationShow());
        floatSwitch.setChecked(WifiBoosterPrefs.getInstance().isFloatWinShow());

        // The auto flag, false when absent, decides between the localized auto-detection label and
        // the stored language text.
        boolean isDefaultLanguage = PrefsHelper.Store.getInstance(this).get("pref_language_choose_auto", false);
        String language;
        if (isDefaultLanguage) {
            language = getString(R.string.auto_detection);
        } else {
            language = PrefsHelper.Store.getInstance(this).get("pref_whole_langueg", "");
        }
        languageDesc.setText(language);

    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setElevation(0.0F);
        }
    }

    private void reportEntrance() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra reads as -1 and logs nothing; only entries 0, 1 and 2 are reported,
            // so an intent with setting_entry 1 logs entrance value 1.
            int entry = intent.getIntExtra("setting_entry", -1);
            if (entry == 0) {
                EventTracker.logEvent("setting_page", "entrance", 0);
            } else if (entry == 1) {
                EventTracker.logEvent("setting_page", "entrance", 1);
            } else if (entry == 2) {
                EventTracker.logEvent("setting_page", "entrance", 2);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item; only the home arrow is acted on.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Resets the current-page marker to -1 before closing, as the home arrow does through this
        // method.
        AppUtil.setCurrentPage(-1);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The three rows share this listener; taps on the switches themselves are not handled
        // here.
        switch (v.getId()) {
            case R.id.ll_language:
                Intent intent = new Intent(this, MultiLanguageActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_notification:
                boolean switchResult;
                // The preference is written from the switch after toggling, so the two always
                // match. Turning off hides the notification; turning on calls
                // BoosterUtil.refreshBoosterIfNeeded().
                if (notifySwitch.isChecked()) {
                    notifySwitch.setChecked(false);
                    switchResult = notifySwitch.isChecked();
                    WifiBoosterPrefs.getInstance().setNotificationShow(switchResult);
                    NotificationUtil.sendNotificationCancelAction();
                } else {
                    notifySwitch.setChecked(true);
                    switchResult = notifySwitch.isChecked();
                    WifiBoosterPrefs.getInstance().setNotificationShow(switchResult);
                    BoosterUtil.refreshBoosterIfNeeded();
                }
                break;
            case R.id.rl_float:
                // Explicit intent for BoosterService, bound to this app's package.
                Intent floatIntent = new Intent(this, BoosterService.class);
                floatIntent.setPackage(getPackageName());
                if (floatSwitch.isChecked()) {
                    floatSwitch.setChecked(false);
                    switchResult = floatSwitch.isChecked();
                    WifiBoosterPrefs.getInstance().setFloatWinShow(switchResult);
                    // Turning off tells BoosterService through this extra. Turning on does not
                    // start the service here and calls BoosterUtil.refreshBoosterIfNeeded() instead.
                    floatIntent.putExtra("float_window_cancel_action", true);
                    startService(floatIntent);
                } else {
                    floatSwitch.setChecked(true);
                    switchResult = floatSwitch.isChecked();
                    WifiBoosterPrefs.getInstance().setFloatWinShow(switchResult);
                    BoosterUtil.refreshBoosterIfNeeded();
                }
                break;
        }
    }

    private void handleOngoingSetting() {
        Intent intent = getIntent();
        if (intent != null) {
            // Only a non-empty value is logged, under the click key of an ongoing event, followed
            // by NotificationUtil.optStatusBar(false).
            String from = intent.getStringExtra("ongoing_setting");
            if (!TextUtils.isEmpty(from)) {
                Map<String, String> keysMap = new HashMap<>();
                keysMap.put("click", from);
                EventTracker.logEvent("ongoing", keysMap);
                NotificationUtil.optStatusBar(false);
            }
        }
    }
}
