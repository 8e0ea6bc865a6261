/*
 * Drives the VPN through VpnController and turns its EventBus events into listener callbacks and
 * analytics logs. connect marks the state as connecting (6) and starts the service. onServerCheck
 * acts on server check results only while that state holds, and onVpnStateChanged updates the
 * state from each Endpoint, accumulating connect time and reporting connects, losses and
 * disconnects. The state and its start time are static, so every instance shares them. The
 * constructor registers on EventBus, so unregister must be called before an instance is dropped.
 */
package com.jalvavo.speedtest.netmaster.vpn;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.valdetor.lib.VpnController;
import com.valdetor.lib.logs.LogStore;
import com.valdetor.lib.openvpn.OpenVpnProcessThread;
import com.valdetor.lib.openvpn.OpenVpnStats;
import com.valdetor.lib.server.ProfileType;
import com.valdetor.lib.server.ServerGroup;
import com.valdetor.lib.server.VpnProfile;
import com.valdetor.lib.event.VpnStatus;
import com.valdetor.lib.utils.AppUtils;
import com.valdetor.lib.utils.Endpoint;
import com.valdetor.lib.utils.PreferenceStore;
import com.valdetor.lib.utils.SessionTimer;
import com.valdetor.lib.utils.VpnAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VpnSession {

    private VpnController vpnManager = null;
    private Context context = null;
    /**
     * 6 while connecting, 2 when connected and 5 after onConnectFailed; other values come straight
     * from Endpoint ports.
     */
    private static int state = 0;
    /**
     * Set by connect and reset on connecting, so reports measure time to connect and then time
     * spent connected.
     */
    private static long stateStartTime = 0;

    private VpnAnalytics eventTracker = null;
    private  ConnectStateListener listener = null;

    public VpnSession(ConnectStateListener listener) {

        context = BoosterApplication.getAppContext();
        vpnManager = VpnController.getInstance(context);
        this.listener = listener;
        eventTracker = VpnAnalytics.getInstance(context);
        EventBus.getDefault().register(this);
    }

    public void connect() {

        state = 6;
        stateStartTime = System.currentTimeMillis();

        if (vpnManager.isReady()) { //如果不需要recommend,调用refreshProfile,连接
            vpnManager.refreshProfile();
        } else {
            vpnManager.startVpnService(); //先recommend
        }
    }

    /**
     * An active connection is torn down first, which also calls listener.onFailed before
     * onReconnecting.
     */
    public void handleConnectLost() {

        if (isConnected()) {
            disconnect("reconnect disconnect");
        }

        listener.onReconnecting();
    }

    public ServerGroup getVpnInfo() {
        return vpnManager.getCurrentServer();
    }

    /**
     * Stops the service and reports failure at once; the state is not changed here.
     */
    public void disconnect(String type) {
        vpnManager.stopVpnService();

        listener.onFailed();
        reportDisconnect(type);
    }

    /**
     * State 5 makes onServerCheck ignore any further server results for this attempt.
     */
    public void onConnectFailed() {
        state = 5;
        vpnManager.enableProfile();
        vpnManager.stopVpnService();

        reportConnectFailed();
    }


    public boolean isConnected() {
        return state == 2;
    }
    public boolean isConnecting(){
        return state==6;
    }




    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVpnStateChanged(Endpoint event) {

        // Leaving the connected state adds the session's time to the time used.
        if (isConnected() && event.port != 2 && event.port < 9) {
            // This check runs before the state is updated below, so it sees the previous state;
            // ports of 9 and above, such as the status codes 11 to 13, do not end the session.
            WifiBoosterPrefs.getInstance().addConnectTime(SessionTimer.getInstance().getElapsed());
        }

        if (event.port == 2) {//已连接
            // The timer restarts here, and its elapsed time is added on the next qualifying event
            // that leaves state 2.
            SessionTimer.getInstance().start();
            listener.onConnected();
            // Reports the time since connect() and resets the start time before the state becomes
            // 2.
            reportStateChange();

            state = event.port;

        } else if(event.port == 3){
            // Runs while the old state still holds, so a connected session is disconnected first;
            // the state becomes 3 only afterwards.
            handleConnectLost();

            reportRegion();

            state = event.port;
        }  else if (event.port == 4) {

            if (isConnected()) {
                vpnManager.stopVpnService();
            }

            // event.host is used as the disconnect type tag.
            reportDisconnect(event.host);

            listener.onFailed();

            state = event.port;
        }else if( event.port == 8){
            state = event.port;

            // With VpnConnectManager as listener, onResult calls onConnectFailed, which overwrites
            // this 8 with 5, and posts Endpoint(7), which later sets 7.
            listener.onResult(false);

        } else if(event.port == 7){
            state = event.port;

        }  else if (event.port == 5) {

            state = event.port;
        }

        // Codes 11 to 13 only change the status text and leave the state as it was.
        if (event.port == 11) { //请求网络中
            listener.onStatus("Waiting server reply");
        }


        if( event.port == 12){ //认证中
            listener.onStatus("Verifying" );
        }
        if (event.port == 13){ //设置中
            listener.onStatus("Building configuration");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onServerCheck(VpnStatus event) {

        // Results are used only while the state is 6, so results after a connect, failure or
        // disconnect are ignored.
        if (isConnecting()) {

            if (event.code == 101) {
                vpnManager.startVpnService();

            } else if (event.code == 104) { //无网络

                Bundle bundle = new Bundle();
                bundle.putString("failed_reason", "nonetwork");
                eventTracker.logEvent("util_failed",bundle);
                listener.onResult(false);

            } else if (event.code == 105) { //太慢

                Bundle bundle = new Bundle();
                bundle.putString("failed_reason", "speedfailed");
                eventTracker.logEvent("util_failed",bundle);

                // Passes true, the same value ConnectTimer passes on timeout.
                listener.onResult(true);

            } else if (event.code == 102) { //未知原因


                Bundle bundle = new Bundle();
                bundle.putString("failed_reason", "unknownerror");
                eventTracker.logEvent("util_failed",bundle);

                // Without a saved normal profile nothing more happens here, and the attempt stays
                // connecting until another event or the connect timer ends it.
                if (VpnProfile.getForType(context, ProfileType.PROFILE_NORMAL).hasConfigFile()) { //尝试使用旧的Profile
                    vpnManager.startVpnService();

                }

            }
             else if (event.code == 106) { //无端口

                Bundle bundle = new Bundle();
                bundle.putString("failed_reason", "portfailed");
                eventTracker.logEvent("util_failed",bundle);

                if (VpnProfile.getForType(context, ProfileType.PROFILE_NORMAL).hasConfigFile()) { //尝试使用旧的Profile
                    vpnManager.startVpnService();

                }

            } else if (event.code == 107) {


                listener.onResult(false);

            }
        }
    }


    public void reportRegion() {

        // The recommended region defaults to "default", and the current region falls back to it
        // when unset.
        String rcmdReg = PreferenceStore.getInstance(context).getString(PreferenceStore.portKey, "default");
        String curReg = PreferenceStore.getInstance(context).getString(PreferenceStore.passwordKey, rcmdReg);
        Bundle bundle = new Bundle();
        bundle.putString("rcmdReg", rcmdReg);
        bundle.putString("curReg", curReg);
        eventTracker.logReconnect(bundle);
    }

    /**
     * Logs failure details, as fail_vip when the current server's first config is chosen, then
     * stores the drained OpenVPN output in LogStore; seted sets whether sending is enabled, and
     * ConnectTimer passes false.
     */
    public void reportFailure(boolean seted) {
        String rcmdReg = PreferenceStore.getInstance(context).getString(PreferenceStore.portKey, "default");
        String curReg = PreferenceStore.getInstance(context).getString(PreferenceStore.passwordKey, rcmdReg);
        String reason = String.format("State[%s]", OpenVpnStats.getState());
        String type = getNetworkType();
        String conf = PreferenceStore.getInstance(context).getString(PreferenceStore.usernameKey, "-");
        Bundle bundle = new Bundle();
        bundle.putString("curSer", curReg);
        bundle.putString("rcmdSer", rcmdReg);
        bundle.putString("reason", reason);
        bundle.putString("net", type);
        bundle.putString("conf", conf);
        // The null and size checks guard get(0); getVpnInfo is called again for each part of the
        // test.
        if (getVpnInfo() != null && getVpnInfo().getConfigs().size() > 0 && getVpnInfo().getConfigs().get(0).isChosen()) { //自定义服务器
            eventTracker.logEvent("fail_vip", bundle);
        } else { //推荐
            eventTracker.logGeneric(bundle);
        }

        LogStore store = LogStore.getInstance(context);

        store.setSendEnabled(seted);
        store.addEntry("connect", OpenVpnProcessThread.drainOutput());

    }

    private void reportDisconnect(String tag) {

        Bundle bundle = new Bundle();
        bundle.putString("type", tag);
        // Milliseconds since stateStartTime: time connected after a reported connect, otherwise
        // time since connect().
        bundle.putLong("time", System.currentTimeMillis() - stateStartTime);

        sendDisconnectStats(bundle);
    }

    public void sendDisconnectStats(Bundle bundle) {
        Bundle params = new Bundle();
        params.putString("type", bundle.getString("type", "other disconnect"));
        params.putLong("time", bundle.getLong("time", 0));

        // The counters are read and then zeroed, so each byte is counted by one disconnect only.
        long inByte = OpenVpnStats.inBytes;
        long outByte = OpenVpnStats.outBytes;
        OpenVpnStats.inBytes = 0;
        OpenVpnStats.outBytes = 0;
        // The traffic counts against the daily limit.
        WifiBoosterPrefs.getInstance().addVpnDataCount(inByte + outByte);
        // SessionTimer gets the updated count, the same value connect sets.
        SessionTimer.getInstance().setExtraMillis(WifiBoosterPrefs.getInstance().getVpnDataCount());
        params.putLong("inByte", inByte);
        params.putLong("outByte", outByte);
        eventTracker.logDisconnect(params);

        String rcmdReg = PreferenceStore.getInstance(context).getString(PreferenceStore.portKey, "default");
        PreferenceStore.getInstance(context).getString(PreferenceStore.passwordKey, rcmdReg);
    }

    private void reportStateChange() {

        Bundle bundle = new Bundle();
        bundle.putLong("time", System.currentTimeMillis() - stateStartTime);
        reportConnectSuccess(bundle);

        // Resetting after the report makes the next disconnect measure connected time; e.g.
        // connect at 1000 ms and connected at 4000 give 3000, then a disconnect at 64000 gives
        // 60000.
        stateStartTime = System.currentTimeMillis();

    }

    public String getNetworkType() {
        String type = AppUtils.getNetworkType(context);
        // isEmpty also covers null, so a missing type is reported as "unknown type".
        if (TextUtils.isEmpty(type)) {
            type = "unknown type";
        }

        return type;
    }

    private void reportConnectFailed() {

        String rcmdReg = PreferenceStore.getInstance(context).getString(PreferenceStore.portKey, "default");
        String curReg = PreferenceStore.getInstance(context).getString(PreferenceStore.passwordKey, rcmdReg);

        Bundle bundle = new Bundle();
        // The locale's language code is sent under user_country.
        String country = context.getResources().getConfiguration().locale.getLanguage();
        bundle.putString("selected_country", curReg);
        bundle.putString("user_country", country);
        bundle.putInt("version", AppUtils.getVersionCode(context));
        if (getVpnInfo() != null && getVpnInfo().getConfigs().size() > 0 && getVpnInfo().getConfigs().get(0).isChosen()) { //自定义服务器
            eventTracker.logEvent("connect_failed_vip", bundle);
        } else { //推荐
            eventTracker.logEvent("connect_failed", bundle);
        }
    }

    public void reportConnectSuccess(Bundle bundle) {
        String rcmdReg = PreferenceStore.getInstance(context).getString(PreferenceStore.portKey, "default");
        String curReg = PreferenceStore.getInstance(context).getString(PreferenceStore.passwordKey, rcmdReg);
        String type = getNetworkType();
        String conf = PreferenceStore.getInstance(context).getString(PreferenceStore.usernameKey, "-");

        long time = 0;
        // A null bundle reports a time of 0.
        if (bundle != null) {
            time = bundle.getLong("time", 0);
        }

        Bundle params = new Bundle();
        params.putString("result", "success");
        params.putString("curRegion", curReg);
        params.putString("rcmdRegion", rcmdReg);
        params.putString("net", type);
        params.putString("conf", conf);
        params.putLong("time", time);

        // The same chosen-config test as in reportFailure selects the connect_vip event.
        if (getVpnInfo() != null && getVpnInfo().getConfigs().size() > 0 && getVpnInfo().getConfigs().get(0).isChosen()) { //自定义服务器
            eventTracker.logEvent("connect_vip", params);
        } else { //推荐
            eventTracker.logConnect(params);
        }
    }


    /**
     * Only asks LogStore to save; the VPN service itself is not stopped here.
     */
    public void stopVpn() {

        LogStore store = LogStore.getInstance(context);
        store.requestSave();
    }

    /**
     * Called by VpnConnectManager.release; after it this instance receives no more events.
     */
    public void unregister(){
        EventBus.getDefault().unregister(this);
    }


}
