/*
 * Starts the VPN in the background: polls once a second until the controller no longer reports a
 * connection, then calls VpnService.prepare and starts OpenVpnService.
 */
package com.valdetor.lib;

import android.content.Intent;
import android.net.VpnService;

import com.valdetor.lib.openvpn.OpenVpnService;

class VpnStartThread extends Thread{
    // ❇️ Vpn控制器
    final VpnController owner;

    VpnStartThread(final VpnController vpnController){
        super();
        owner = vpnController;
    }

    // ❇️ 执行任务
    @Override
    public final void run(){
        super.run();
        while (owner.connected){
            try{
                Thread.sleep(1000L);
            } catch (final InterruptedException e){
                e.printStackTrace();
            }
        }
        // Any exception from prepare is printed, and the service is started regardless.
        try{
            VpnService.prepare(owner.context);
        } catch (final Exception e){
            e.printStackTrace();
        }
        owner.context.startService(new Intent(owner.context, OpenVpnService.class));
    }

}
