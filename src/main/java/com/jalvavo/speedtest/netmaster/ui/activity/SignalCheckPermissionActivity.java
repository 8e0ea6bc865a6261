/*
 * Gates the signal strength screen behind the coarse location permission. Each resume checks the
 * permission and, once granted, opens SignalStrengthActivity and finishes, which also covers the
 * user returning from system settings. The permission result either forwards directly or sends the
 * user to a settings screen while asking BoosterService to start a location check; serviceStarted
 * records that request so onNewIntent or onDestroy can send the matching stop.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavo.speedtest.netmaster.BoosterService;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.utils.AppUtils;

public class SignalCheckPermissionActivity extends com.jalvavo.speedtest.netmaster.ui.activity.BaseAppCompatActivity {

    TextView checkButton;
    // True while BoosterService has been asked to run its location check
    boolean serviceStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signal_check_permission);
        initToolbar();
        checkButton = (TextView) findViewById(R.id.signal_check_btn);
        checkButton.setOnClickListener(new SignalPermissionClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on first show and on every return, for example from the settings screens opened
        // below, so a permission granted there forwards the user without another tap.
        if (AppUtils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            startActivity(SignalStrengthActivity.newIntent(this));
            AppLogger.event("signal_strength", "has_permission");
            finish();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes getIntent return this newest intent rather than the one that created the
        // activity.
        setIntent(intent);
        // Stop the location check started from onRequestPermissionsResult
        if (serviceStarted) {
            Intent service = new Intent(this, BoosterService.class);
            // The stop request is sent as a startService call carrying a flag extra, mirroring the
            // start request's extra.
            service.putExtra("signal_location_check_stop", true);
            AppLogger.event("signal_strength", "stop service");
            startService(service);

            serviceStarted = false;
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.signal_check_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        setTitle(R.string.home_signal);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setElevation(0.0F);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array returns without changing serviceStarted; only the first entry of
        // grantResults is read, matching a single-permission request.
        if (grantResults == null || grantResults.length <= 0)
            return;

        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only request code 1 is handled on a grant; any other code does nothing.
            switch (requestCode) {
                case 1:
                    // Even after a grant the permission is checked again: if it still reads not
                    // granted, location source settings open in a new, cleared task and the
                    // service start is requested; otherwise the strength screen opens at once.
                    if (AppUtils.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        Intent locationSetting = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        locationSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        try {
                            startActivity(locationSetting);
                            Intent intent = new Intent(this, BoosterService.class);
                            intent.putExtra("signal_location_check_start", true);
                            startService(intent);

                            // Set only after both startActivity and startService return without
                            // throwing, so a failed launch leaves no stop to send.
                            serviceStarted = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        startActivity(SignalStrengthActivity.newIntent(this));
                        SignalCheckPermissionActivity.this.overridePendingTransition(R.anim.booster_scan_anim_fade, R.anim.booster_scan_anim_hold);
                        AppLogger.event("signal_strength", "has_permission");
                        finish();
                    }
                    break;
            }

        } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(this, getString(R.string.signal_permission), Toast.LENGTH_LONG).show();
            Intent locationSetting = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            locationSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            locationSetting.setData(Uri.fromParts("package", getPackageName(), null));
            try {
                startActivity(locationSetting);

                Intent intent = new Intent(this, BoosterService.class);
                intent.putExtra("signal_location_check_start", true);
                startService(intent);
                AppLogger.event("signal_strength", "start service");
                serviceStarted = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends the stop only if onNewIntent has not already cleared the flag, so one start
        // request gets one stop request.
        if (serviceStarted) {
            Intent intent = new Intent(this, BoosterService.class);
            intent.putExtra("signal_location_check_stop", true);
            startService(intent);

            serviceStarted = false;
            AppLogger.event("signal_strength", "stop service");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();

                break;

            default:
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly without opening the main screen, unlike the two boost screens.
        finish();
    }
}
