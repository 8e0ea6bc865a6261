/*
 * Shuts OpenVpnService down and then posts Endpoint(5) on the default EventBus;
 * VpnController.onEvent takes this as disconnected, which releases a waiting start thread.
 */
package com.valdetor.lib;

import com.valdetor.lib.openvpn.OpenVpnService;
import com.valdetor.lib.utils.Endpoint;

import org.greenrobot.eventbus.EventBus;

class VpnStopThread extends Thread{
    final VpnController owner;

    VpnStopThread(final VpnController vpnController){
        super();
        owner = vpnController;
    }

    // ❇️ 执行任务
    @Override
    public final void run(){
        OpenVpnService.shutdown();
        EventBus.getDefault().post(new Endpoint(5));
    }

}
