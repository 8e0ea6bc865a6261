/*
 * Applies a parsed cloud response to stored settings and tells the CloudInfoFetcher's callback the
 * outcome. When ResponseListener delivers the result, this runs on the network pool thread that
 * did the request. A null response only triggers onFailure. A non-null one writes settings between
 * onSuccess and onFinish, and the NetBoost and App sections are each applied only when present.
 */
package com.jalvavo.speedtest.netmaster.cloud;

import android.app.AlarmManager;

import com.jalvavo.speedtest.netmaster.cloud.bean.CloudResponse;
import com.jalvavo.speedtest.netmaster.nodes.CloudConfigFetcher;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

class CloudResponseHandler implements CloudConfigFetcher.ConfigCallback {
    /**
     * Supplies both the FetchCallback and reportState for this one request.
     */
    final CloudInfoFetcher owner;

    CloudResponseHandler(CloudInfoFetcher owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(CloudResponse info) {

        // null arrives when the HTTP request failed (ResponseListener.onError passes
        // parseResponse(null)), when the body was empty, or when parsing threw.
        if (info != null) {
            // Fires before anything is stored, so code in onSuccess still reads the previous
            // settings.
            owner.callback.onSuccess();

            AppLogger.info("cloud", "info==" + info + "&& info.NetBoost ==" + info.netBoost);
            // Every SwitchConfig field is written, including those whose JSON key was absent.
            // Those fields carry the SwitchConfig defaults and replace whatever was stored. A
            // response with no NetBoost object leaves all of these settings as they were.
            if (info.netBoost != null) {
                WifiBoosterPrefs.getInstance().setSplashAd(info.netBoost.splashAd);
                WifiBoosterPrefs.getInstance().setMainPageAd(info.netBoost.mainPageAd);
                WifiBoosterPrefs.getInstance().setMainPageAnimIcon(info.netBoost.mainPageAnimIcon);
                WifiBoosterPrefs.getInstance().setSpeedAd(info.netBoost.speedAd);
                WifiBoosterPrefs.getInstance().setSpeedInsertAd(info.netBoost.speedInsertAd);
                WifiBoosterPrefs.getInstance().setBoostAd(info.netBoost.boostAd);
                WifiBoosterPrefs.getInstance().setMonitorAd(info.netBoost.monitorAd);
                WifiBoosterPrefs.getInstance().setBoostInsertAd(info.netBoost.boostInsertAd);
                WifiBoosterPrefs.getInstance().setWifiCheckInsertAd(info.netBoost.wifiCheckInsertAd);
                WifiBoosterPrefs.getInstance().setWifiCheckNativeAd(info.netBoost.wifiCheckNativeAd);
                WifiBoosterPrefs.getInstance().setLikeUsRateDialog(info.netBoost.likeUsRateDialog);
                WifiBoosterPrefs.getInstance().setUpgradeDialog(info.netBoost.upgradeDialog);
                WifiBoosterPrefs.getInstance().setVpnAd(info.netBoost.vpnAd);
                WifiBoosterPrefs.getInstance().setDeviceinfoAd(info.netBoost.deviceinfoAd);
                WifiBoosterPrefs.getInstance().setMusicAd(info.netBoost.musicAd);
                WifiBoosterPrefs.getInstance().setMusicUrl(info.netBoost.musicUrl);
                WifiBoosterPrefs.getInstance().setRealTimeProtectAdInside(info.netBoost.realTimeProtectAdInside);
                WifiBoosterPrefs.getInstance().setRealTimeProtectAdOutside(info.netBoost.realTimeProtectAdOutside);
                WifiBoosterPrefs.getInstance().setRealTimeProtectInterval(info.netBoost.realTimeProtectInterval);
                WifiBoosterPrefs.getInstance().setFbAdTouchArea(info.netBoost.fbAdTouchArea);
                WifiBoosterPrefs.getInstance().setMainPageAd2(info.netBoost.mainPageAd2);
                WifiBoosterPrefs.getInstance().setNotiDailyCap(info.netBoost.notiDailyCap);
                WifiBoosterPrefs.getInstance().setNotiDailyCapTime(info.netBoost.notiDailyCapTime);
                // floatTime is treated as hours and stored as milliseconds. INTERVAL_HOUR is
                // 3,600,000, so floatTime 3 becomes 10,800,000. The int is widened to long before
                // the multiply, so it cannot overflow int.
                WifiBoosterPrefs.getInstance().setFloatWinShowTimeInterval(info.netBoost.floatTime * AlarmManager.INTERVAL_HOUR);
                WifiBoosterPrefs.getInstance().setCpuMemPercent(info.netBoost.cpuMemPercent);
                WifiBoosterPrefs.getInstance().setHomeSlideAd(info.netBoost.homeSlideAd);
                WifiBoosterPrefs.getInstance().setDataMaskShowNum(info.netBoost.dataMaskShowNum);
                WifiBoosterPrefs.getInstance().setSignalStrengthEnable(info.netBoost.signalStrengthEnable);
                // State 1 is reported only when a NetBoost section was applied. A response
                // carrying only an App section reports nothing here.
                owner.reportState(1);
                AppLogger.info("cloud",
                        "cloudEgn callback:: SplashAD = " + info.netBoost.splashAd
                                + ",quickChargeDialog = " + info.netBoost.quickChargeDialog
                                + ",MainPageAd = " + info.netBoost.mainPageAd
                                + ",MainPageAdAnimIcon = " + info.netBoost.mainPageAnimIcon
                                + ",SpeedAd = " + info.netBoost.speedAd
                                + ",SpeedInsertAd = " + info.netBoost.speedInsertAd
                                + ",BoostAd = " + info.netBoost.boostAd
                                + ",MonitorAd = " + info.netBoost.monitorAd
                                + ",BoostInsertAd = " + info.netBoost.boostInsertAd
                                + ",RateDialog = " + info.netBoost.likeUsRateDialog
                                + ",UpdateDialog = " + info.netBoost.upgradeDialog
                                + ",VpnAd = " + info.netBoost.vpnAd
                                + ",DeviceInfoAd = " + info.netBoost.deviceinfoAd
                                + ",MusicAd = " + info.netBoost.musicAd
                                + ",MusicUrl = " + info.netBoost.musicUrl
                                + ",RTProtectInsideAD = " + info.netBoost.realTimeProtectAdInside
                                + ",RTProtectOutsideAD = " + info.netBoost.realTimeProtectAdOutside
                                + ",FBADTouchArea = " + info.netBoost.fbAdTouchArea
                                + ",MainPageNewAD = " + info.netBoost.mainPageAd2
                                + ",RTProtectInterval = " + info.netBoost.realTimeProtectInterval
                                + ",DailyCap = " + info.netBoost.notiDailyCap
                                + ",DailyCapTime" + info.netBoost.notiDailyCapTime
                                + ",FloatTime" + info.netBoost.floatTime
                                + ",CpuMemPercent" + info.netBoost.cpuMemPercent
                                + ",HomeSlideAd" + info.netBoost.homeSlideAd
                                + ",DataMaskShowNum" + info.netBoost.dataMaskShowNum);
            }
            // Same pattern for update info: keys missing from the App object leave AppUpdateInfo
            // defaults, and these overwrite the stored values.
            if (info.app != null) {
                WifiBoosterPrefs.getInstance().setVersionCode(info.app.versionCode);
                WifiBoosterPrefs.getInstance().setVersionName(info.app.versionName);
                WifiBoosterPrefs.getInstance().setUpdateTitle(info.app.updateTitle);
                WifiBoosterPrefs.getInstance().setUpdateContent(info.app.updateContent);
                WifiBoosterPrefs.getInstance().setUpdateUrl(info.app.url);
                WifiBoosterPrefs.getInstance().setUpdateShowTimes(info.app.updateShowTimes);
                AppLogger.info("cloud", "cloudEgn callback:: VersionCode = " + info.app.versionCode
                        + ",VersionName = " + info.app.versionName
                        + ",UpdateTitle = " + info.app.updateTitle
                        + ",UpdateContent = " + info.app.updateContent
                        + ",URL = " + info.app.url
                        + ",UpdateShowTimes = " + info.app.updateShowTimes);
            }

            // Runs after both sections, so listeners here see the new settings. It also runs when
            // the JSON held neither section.
            owner.callback.onFinish();

        } else {
            //failure
            owner.callback.onFailure();
        }

    }
}
