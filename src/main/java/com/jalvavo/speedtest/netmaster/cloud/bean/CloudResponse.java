package com.jalvavo.speedtest.netmaster.cloud.bean;

/**
 * CloudResponse:云端返回的配置. netBoost holds the "NetBoost" section and app the "App" section;
 * a missing section stays null. Initial values equal the WifiBoosterPrefs defaults, since a key
 * missing from a present section is stored with its initial value.
 */
public class CloudResponse {
    public SwitchConfig netBoost;
    public AppUpdateInfo app;

    public class SwitchConfig {
        public boolean splashAd;
        public boolean quickChargeDialog;
        public boolean speedInsertAd;
        public boolean speedAd;
        public boolean mainPageAnimIcon;
        public boolean mainPageAd;
        public boolean boostInsertAd;
        public boolean boostAd;
        public boolean monitorAd;
        public boolean wifiCheckInsertAd;
        public boolean wifiCheckNativeAd;
        public boolean likeUsRateDialog;
        public boolean upgradeDialog;
        public boolean vpnAd;
        public boolean deviceinfoAd;
        public boolean musicAd;
        public String musicUrl = "";
        public boolean realTimeProtectAdInside;
        public boolean realTimeProtectAdOutside;
        public int realTimeProtectInterval;
        public boolean fbAdTouchArea = true;
        public boolean mainPageAd2;
        public int notiDailyCap;
        public int notiDailyCapTime;
        /** Hours. */
        public int floatTime = 40;
        public int cpuMemPercent;
        public boolean homeSlideAd;
        public int dataMaskShowNum = -1;
        public boolean signalStrengthEnable = true;
    }

    public class AppUpdateInfo {
        public long versionCode = -1;
        public String versionName = "";
        public String releaseDateTime = "";
        public String url = "";
        public String updateTitle = "";
        public String updateContent = "";
        public int updateShowTimes;
    }
}
