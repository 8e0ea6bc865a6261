/*
 * Shows a full-screen promotion with a close control and one action button whose label and
 * behaviour depend on whether the music package is installed. onResume repeats the install check,
 * so returning from the store switches the button from install to open; a click then launches the
 * app, or opens the store URL from preferences and logs an event.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

public class MusicAdActivity extends BaseAppCompatActivity implements View.OnClickListener {
    private TextView buttonContent;
    private boolean musicInstalled;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        /**
         * 添加以下代码，可全屏
         */
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_music_ad);
        View adButton = findViewById(R.id.music_ad_button);
        View adClose = findViewById(R.id.music_ad_close);
        adButton.setOnClickListener(this);
        adClose.setOnClickListener(this);
        buttonContent = (TextView) findViewById(R.id.music_ad_button_content);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume, not only once in onCreate, so the label and the click
        // path always match the current install state.
        musicInstalled = AppUtil.isAppInstalled(this, "com.jalvavo.music");
        buttonContent.setText(musicInstalled ? getString(R.string.app_open) : getString(R.string.app_install));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.music_ad_close:
                onBackPressed();
                break;

            case R.id.music_ad_button:
                // Reads the flag set by the latest onResume, so the launch path is used only while
                // the package was found installed.
                if (musicInstalled) {
                    AppUtil.launchApp("com.jalvavo.music", this);
                } else {
                    AppUtil.openStoreLink(this, WifiBoosterPrefs.getInstance().getMusicUrl());
                    // Only the install path logs an event; launching an already-installed app logs
                    // nothing.
                    EventTracker.logEvent("ads_discover_family", "state", 5);
                }
                break;
            default:
                break;
        }
    }
}
