package com.jalvavo.speedtest.netmaster.ui.activity;

import android.content.pm.PackageManager;

import com.jalvavo.speedtest.netmaster.cloud.CloudInfoFetcher;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

/**
 * Result of MainActivity's cloud-config fetch. It arrives on a network thread, so the work is
 * posted to the main thread. onFinish comes after the new settings are stored: the ads their
 * switches allow are prepared, and the upgrade dialog is queued for the next menu preparation
 * when the cloud asks for it and offers a newer version than the installed one.
 */
class CloudResultCallback implements CloudInfoFetcher.FetchCallback {

    final MainActivity activity;

    CloudResultCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        AppLogger.log("upgrade", "cloud config received");
    }

    @Override
    public void onFinish() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    activity.loadBannerAd();
                    activity.loadSecondAd();
                }
            }
        });
        if (!WifiBoosterPrefs.getInstance().isUpgradeDialog()) {
            return;
        }
        long localVersion = 0;
        try {
            localVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppLogger.log("upgrade", "cloud version = " + WifiBoosterPrefs.getInstance().getVersionCode() + ", local = " + localVersion);
        if (WifiBoosterPrefs.getInstance().getVersionCode() > localVersion) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        activity.upgradeDialogPending = true;
                        activity.refreshOptionsMenu();
                    }
                }
            });
        }
    }

    @Override
    public void onFailure() {
        AppLogger.log("upgrade", "cloud config fetch failed");
    }
}
