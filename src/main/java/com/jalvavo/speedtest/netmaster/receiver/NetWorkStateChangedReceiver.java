/*
 * Reacts to connectivity-change broadcasts: unless the current process name contains "bg", it
 * dispatches event 5 through ForegroundTracker and then logs whether the active network is Wi-Fi.
 * Null intents, null actions and other actions are ignored.
 */
package com.jalvavo.speedtest.netmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvavo.speedtest.netmaster.listener.ForegroundTracker;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.utils.ActivityExitTracker;

public class NetWorkStateChangedReceiver extends BroadcastReceiver{

    private final String TAG = getClass().getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {

        if(intent == null || intent.getAction() == null){
            return;
        }

        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){


            String priseProgress = ActivityExitTracker.getCurrentProcess();

            AppLogger.debug(TAG, "Current Progress : " + priseProgress);

            // The match is a substring test, so a process name containing "bg" anywhere stops
            // handling before the dispatch.
            if(priseProgress.contains("bg")){
                return;
            }

            // MainActivity and the float window refresh their network views on event 5.
            ForegroundTracker.getInstance().dispatch(5);

            // The dispatch comes before these lookups, so listeners are notified even when there
            // is no service or no active network and the method returns early below.
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            if(connectivityManager == null){
                return;
            }

            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if(activeNetInfo == null){
                return;
            }

            boolean isWifi = activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;

            AppLogger.debug(TAG, "网络连接变化 ：isWifi : = " + isWifi);


            if (isWifi){

            }

        }

    }

}
