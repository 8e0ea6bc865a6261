/*
 * Application-wide entry point that starts and stops the VPN and tracks whether it is connected.
 * The single instance registers on the default EventBus and reads the status code from the port
 * field of Endpoint events. VpnStopThread posts code 5 after shutdown, and VpnStartThread waits
 * until the flag clears before starting OpenVpnService. Profile refresh, readiness and the current
 * region are delegated to ServerManager and VpnProfile.
 */
package com.valdetor.lib;

import android.content.Context;

import com.valdetor.lib.logs.LogStore;
import com.valdetor.lib.openvpn.VpnCredentials;
import com.valdetor.lib.server.ProfileType;
import com.valdetor.lib.server.ServerGroup;
import com.valdetor.lib.server.ServerManager;
import com.valdetor.lib.server.VpnProfile;
import com.valdetor.lib.utils.AppUtils;
import com.valdetor.lib.utils.Device;
import com.valdetor.lib.utils.Endpoint;
import com.valdetor.lib.utils.PreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VpnController{
    private static VpnController instance = null;
    Context context = null;
    /**
     * Volatile because onEvent writes it from the event delivery thread while VpnStartThread polls
     * it from its own thread.
     */
    volatile boolean connected = false;

    private VpnController(final Context context){
        this.context = context;
        AppUtils.init(this.context);
        VpnCredentials.getInstance().setContext(this.context);
        LogStore.getInstance(this.context);
        EventBus.getDefault().register(this);
    }

   /**
    * Keeps the application context, so no Activity is held. The constructor's setup and EventBus
    * registration run only on the first call.
    */
   public static VpnController getInstance(final Context context){
        if (instance == null){
            instance = new VpnController(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Starts an update only when none is running; any exception is ignored.
     */
    public void refreshProfile(){
        try{
            if (!ServerManager.getInstance(context).isUpdating()){
                ServerManager.getInstance(context).startUpdate();
            }
        } catch (final Exception ignored){
        }
    }

    public boolean isReady(){
        return ServerManager.getInstance(context).hasAnyProfile();
    }

    public void startVpnService(){
        new VpnStartThread(this).start();
    }

    public void stopVpnService(){
        new VpnStopThread(this).start();
    }

    public boolean isConnected(){
        return connected;
    }

    // ❇️ 状态 2 表示已连接，5 表示已断开
    @Subscribe
    public void onEvent(final Endpoint info){
        if (info.port == 2){
            connected = true;
        }
        if (info.port == 5){
            connected = false;
        }
    }

    public void enableProfile(){
        Device.check(context);
        VpnProfile.getForType(context, ProfileType.PROFILE_NORMAL).setForceReload(true);
    }

    /**
     * Maps the stored protocol string, "normal" by default, to a ProfileType; an unrecognised name
     * gives null and throws NullPointerException. A stored "vip" returns the VIP profile's
     * selected region.
     */
    public ServerGroup getCurrentServer(){
        final String profileType = PreferenceStore.getInstance(context).getString(PreferenceStore.protocolKey, "normal");
        final ProfileType type = ProfileType.fromName(profileType);
        if (type == null){
            throw new NullPointerException();
        }
        log("Current profile type:" + type.toString());
        final VpnProfile profile = VpnProfile.getForType(context, type);
        return profile == null ? null : profile.getSelectedRegion();
    }

    private void log(final String info){
    }

}
