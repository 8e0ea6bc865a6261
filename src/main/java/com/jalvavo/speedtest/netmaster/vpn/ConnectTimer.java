/*
 * Counts connect progress from 0 to 100 in 250 ms steps and, unless interrupted first, reports a
 * timed-out result to the manager after about 25 seconds.
 */
package com.jalvavo.speedtest.netmaster.vpn;

class ConnectTimer extends Thread{

    final VpnConnectManager manager;
    int progress = 0;

    ConnectTimer(VpnConnectManager manager, String name){
        super(name);
        this.manager = manager;
    }

    @Override
    public void run(){

        while (!interrupted()){

            // Reached after 100 ticks; manager.onResult already stops and clears this timer, so
            // the identity check below normally finds the field cleared.
            if( progress >= 100){
                manager.onResult(true);
                if (manager.session == null) {
                    manager.session = new VpnSession(manager);
                }
                manager.session.reportFailure(false);
                if (manager.connectTimer == this) {
                    manager.connectTimer = null;
                }
                break;
            }

            if (manager.callback != null) {
                manager.callback.onProgress(progress);
            }

            progress++;

            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                break;
            }
            
        }


    }
    
    
}
