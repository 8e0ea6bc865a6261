/*
 * Builds a JSON request describing the device and app and posts it through NetworkRequestManager
 * under the net_booster module. It then parses the reply into a CloudResponse. fetchConfig runs
 * buildRequestBody and then postConfig, and the request runs on a pool thread. ResponseListener
 * then calls parseResponse and the package-visible callback field on that same thread. HTTP errors
 * and parse failures both reach ConfigCallback as null, which is the only failure signal callers
 * receive.
 */
package com.jalvavo.speedtest.netmaster.nodes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalvavo.speedtest.netmaster.cloud.bean.ClientInfo;
import com.jalvavo.speedtest.netmaster.cloud.bean.CloudRequest;
import com.jalvavo.speedtest.netmaster.cloud.bean.CloudResponse;
import com.jalvavo.speedtest.netmaster.cloud.bean.DeviceInfo;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.utils.AppUtils;
import com.jalvavo.speedtest.netmaster.utils.DeviceUtils;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class CloudConfigFetcher {
    private final String moduleName = "net_booster";
    ConfigCallback callback;
    private Context context;
    private Map<String, String> params;
    private int networkType;

    public CloudConfigFetcher(Context context, int networkType, ConfigCallback callback) {
        this.context = context;
        this.callback = callback;
        this.networkType = networkType;
        // Build properties are read once here. buildRequestBody takes five of them by key, so a
        // missing key leaves that field null. Default Gson leaves null fields out of the JSON.
        params = DeviceUtils.getBuildInfo(context);
    }

    /**
     * fetch config from server.
     */
    public void fetchConfig() {
        // Nothing is returned; the outcome arrives later through callback.
        String reqBody = buildRequestBody();
        postConfig(reqBody);
    }

    /**
     * request server by cloudEngine.
     *
     * @param reqBody request body.
     */
    public void postConfig(String reqBody) {

        WifiBoosterPrefs.getInstance().getInstallReferrer();
        // NetworkRequestManager maps the module name to a URL and runs the POST on its pool.
        // ResponseListener feeds the reply back to parseResponse and callback.
        NetworkRequestManager.getInstance().submitRequest(moduleName, reqBody, new ResponseListener(this));

    }

    /**
     * build request body.
     *
     * @return request body.
     */
    private String buildRequestBody() {
        Gson gson = new Gson();
        CloudRequest cloudRequest = new CloudRequest();
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.brand = params.get("brand");
        deviceInfo.model = params.get("model");
        deviceInfo.androidSdk = params.get("androidSdk");
        deviceInfo.imei = params.get("imei");
        deviceInfo.androidId = params.get("androidId");
        String wh = DeviceUtils.getResolution();
        deviceInfo.resolution = wh;
        deviceInfo.density = DeviceUtils.getDensity();
        // Reads the connection live at build time, so the value reflects the network at the moment
        // of the request.
        deviceInfo.networkType = getNetworkType();

        cloudRequest.deviceInfo = deviceInfo;
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.region = AppUtils.getAppName(context);
        clientInfo.networkType = AppUtils.getVersionCode(context);
        clientInfo.simOperator = AppUtils.getVersionName(context);
        clientInfo.userId = WifiBoosterPrefs.getInstance().getInstallReferrer();
        cloudRequest.clientInfo = clientInfo;
        // Gson writes public fields under their Java names, for example
        // {"deviceInfo":{"brand":...},"clientInfo":{...}}.
        return gson.toJson(cloudRequest);
    }

    /**
     * 获取当前的网络类型
     * 0：未知情况，
     * 1：wifi，
     * 2：2G网络，
     * 3：3G网络，
     * 4：4G网络，
     * 99：无可用网络
     */
    private int getNetworkType(){

        int netType;

        final ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, and the next check turns
        // that into 99.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isAvailable()) {
            int type = networkInfo.getType();
            //WIFI网络
            if (type == ConnectivityManager.TYPE_WIFI) {
                netType = 1;
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                //MOBILE网络 2G 3G 4G
                int subtype = networkInfo.getSubtype();

                // Only these subtypes are classified. UMTS, HSPA family and EVDO/EHRPD give 3, and
                // GPRS, EDGE, CDMA, 1xRTT and IDEN give 2. Every other mobile subtype gives 0.
                if (subtype == TelephonyManager.NETWORK_TYPE_UMTS
                        || subtype == TelephonyManager.NETWORK_TYPE_HSDPA
                        || subtype == TelephonyManager.NETWORK_TYPE_HSUPA
                        || subtype == TelephonyManager.NETWORK_TYPE_HSPA
                        || subtype == TelephonyManager.NETWORK_TYPE_HSPAP
                        || subtype == TelephonyManager.NETWORK_TYPE_EVDO_0
                        || subtype == TelephonyManager.NETWORK_TYPE_EVDO_A
                        || subtype == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || subtype == TelephonyManager.NETWORK_TYPE_EHRPD) {
                    netType = 3;
                } else if (subtype == TelephonyManager.NETWORK_TYPE_GPRS
                        || subtype == TelephonyManager.NETWORK_TYPE_EDGE
                        || subtype == TelephonyManager.NETWORK_TYPE_CDMA
                        || subtype == TelephonyManager.NETWORK_TYPE_1xRTT
                        || subtype == TelephonyManager.NETWORK_TYPE_IDEN) {
                    netType = 2;
                } else if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
                    // LTE is the only subtype mapped to 4.
                    netType = 4;
                } else {
                    netType = 0;
                }
            } else {
                // An active connection that is neither Wi-Fi nor mobile, such as Ethernet, reports
                // 0.
                netType = 0;
            }
        } else {
            // No active network, or one reported unavailable, gives 99.
            netType = 99;
        }

        return netType;
    }//end fun

    /**
     * Returns a CloudResponse, or null. Null or empty input returns null without tracking.
     * Malformed JSON or an unreadable value throws inside the try, which also yields null and
     * records state 2. A missing key leaves its field at the default, and a missing NetBoost or
     * App object leaves that part null.
     */
    final CloudResponse parseResponse(String jsonData) {
        CloudResponse response = null;

        try {
            if (jsonData != null && !TextUtils.isEmpty(jsonData)) {
                JSONObject dataObj = new JSONObject(jsonData);
                // Created only once the text parses as an object. Valid JSON with neither section
                // gives a response with both parts null, which CloudResponseHandler still treats
                // as success.
                response = new CloudResponse();


                if (dataObj.has("NetBoost")) {

                    // SwitchConfig is an inner class of CloudResponse and needs an enclosing
                    // instance, hence response.new.
                    CloudResponse.SwitchConfig switchConfig = response.new SwitchConfig();
                    // Throws if NetBoost exists but is not an object, and that discards the whole
                    // response.
                    JSONObject nbs = dataObj.getJSONObject("NetBoost");

                    if (nbs.has("SplashAD")) {
                        // If a value cannot be read as a boolean, the whole parse fails rather
                        // than just this field.
                        switchConfig.splashAd = nbs.getBoolean("SplashAD");
                    }

                    if (nbs.has("QuickChargeDialog")) {
                        switchConfig.quickChargeDialog = nbs.getBoolean("QuickChargeDialog");
                    }

                    if (nbs.has("SpeedInsertAD")) {
                        switchConfig.speedInsertAd = nbs.getBoolean("SpeedInsertAD");
                    }

                    if (nbs.has("SpeedAD")) {
                        switchConfig.speedAd = nbs.getBoolean("SpeedAD");
                    }

                    if (nbs.has("MainPageAnimIcon")) {
                        switchConfig.mainPageAnimIcon = nbs.getBoolean("MainPageAnimIcon");
                    }

                    if (nbs.has("MainPageAD")) {
                        switchConfig.mainPageAd = nbs.getBoolean("MainPageAD");
                    }
                    if (nbs.has("BoostInsertAD")) {
                        switchConfig.boostInsertAd = nbs.getBoolean("BoostInsertAD");
                    }
                    if (nbs.has("BoostAD")) {
                        switchConfig.boostAd = nbs.getBoolean("BoostAD");
                    }
                    if (nbs.has("MonitorOriginalAD")) {
                        switchConfig.monitorAd = nbs.getBoolean("MonitorOriginalAD");
                    }
                    // 安全查询插页广告
                    if (nbs.has("SafescanInsertAD")) {
                        switchConfig.wifiCheckInsertAd = nbs.getBoolean("SafescanInsertAD");
                    }
                    // 安全查询原生广告
                    if (nbs.has("SafescanAD")) {
                        switchConfig.wifiCheckNativeAd = nbs.getBoolean("SafescanAD");
                    }

                    if (nbs.has("RateDialog")) {
                        switchConfig.likeUsRateDialog = nbs.getBoolean("RateDialog");
                    }

                    if (nbs.has("UpdateDialog")) {
                        switchConfig.upgradeDialog = nbs.getBoolean("UpdateDialog");
                    }

                    if (nbs.has("VPNAD")) {
                        switchConfig.vpnAd = nbs.getBoolean("VPNAD");
                    }
                    if (nbs.has("DeviceInfoAD")) {
                        switchConfig.deviceinfoAd = nbs.getBoolean("DeviceInfoAD");
                    }
                    // 音乐广告
                    if (nbs.has("MusicAD")) {
                        switchConfig.musicAd = nbs.getBoolean("MusicAD");
                    }

                    if (nbs.has("MusicURL")) {
                        // getString coerces a non-string value to its text.
                        switchConfig.musicUrl = nbs.getString("MusicURL");
                    }
                    if (nbs.has("RTProtectInsideAD")) {
                        switchConfig.realTimeProtectAdInside = nbs.getBoolean("RTProtectInsideAD");
                    }
                    if (nbs.has("RTProtectOutsideAD")) {
                        switchConfig.realTimeProtectAdOutside = nbs.getBoolean("RTProtectOutsideAD");
                    }
                    if (nbs.has("RTProtectInterval")) {
                        // getInt accepts numbers and numeric strings and truncates fractions, so
                        // 2.7 reads as 2.
                        switchConfig.realTimeProtectInterval = nbs.getInt("RTProtectInterval");
                    }
                    if (nbs.has("FBADTouchArea")) {
                        switchConfig.fbAdTouchArea = nbs.getBoolean("FBADTouchArea");
                    }
                    if (nbs.has("MainPageNewAD")) {
                        switchConfig.mainPageAd2 = nbs.getBoolean("MainPageNewAD");
                    }
                    if (nbs.has("DailyCap")) {
                        switchConfig.notiDailyCap = nbs.getInt("DailyCap");
                    }
                    if (nbs.has("DailyCapTime")) {
                        switchConfig.notiDailyCapTime = nbs.getInt("DailyCapTime");
                    }
                    if (nbs.has("FloatTime")) {
                        // Kept as given; CloudResponseHandler converts it to milliseconds.
                        switchConfig.floatTime = nbs.getInt("FloatTime");
                    }
                    if (nbs.has("CpuMemPercent")) {
                        switchConfig.cpuMemPercent = nbs.getInt("CpuMemPercent");
                    }
                    if (nbs.has("HomeSlideAD")) {
                        switchConfig.homeSlideAd = nbs.getBoolean("HomeSlideAD");
                    }

                    if (nbs.has("DataMaskShowNum")) {
                        switchConfig.dataMaskShowNum = nbs.getInt("DataMaskShowNum");
                    }

                    if (nbs.has("SignalStrength")) {
                        switchConfig.signalStrengthEnable = nbs.getBoolean("SignalStrength");
                    }

                    // Attached only after every NetBoost key has parsed.
                    response.netBoost = switchConfig;
                }
                if (dataObj.has("App")) {
                    CloudResponse.AppUpdateInfo appdata = response.new AppUpdateInfo();
                    JSONObject app = dataObj.getJSONObject("App");
                    if (app.has("VersionCode")) {
                        // Read as long, so version codes beyond int range survive.
                        appdata.versionCode = app.getLong("VersionCode");
                    }
                    if (app.has("ReleaseDateTime")) {
                        appdata.releaseDateTime = app.getString("ReleaseDateTime");
                    }
                    if (app.has("URL")) {
                        appdata.url = app.getString("URL");
                    }
                    if (app.has("UpdateTitle")) {
                        appdata.updateTitle = app.getString("UpdateTitle");
                    }
                    if (app.has("UpdateContent")) {
                        appdata.updateContent = app.getString("UpdateContent");
                    }
                    if (app.has("UpdateShowTimes")) {
                        appdata.updateShowTimes = app.getInt("UpdateShowTimes");
                    }
                    if (app.has("VersionName")) {
                        appdata.versionName = app.getString("VersionName");
                    }
                    response.app = appdata;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.info("cloud", "parse exception==" + e.toString());
            // Uses the same cloud/state event that ResponseListener.onError fills with HTTP error
            // codes.
            EventTracker.track("cloud", "state", Integer.valueOf(2));
            // Drops any partly filled response, so callers get all or nothing.
            response = null;
        }

        return response;
    }

    /**
     * A CloudResponse on success, or null for an HTTP error or a parse failure.
     */
    public interface ConfigCallback {
        void onResult(CloudResponse result);
    }

}
