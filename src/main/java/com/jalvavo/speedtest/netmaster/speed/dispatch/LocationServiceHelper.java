/*
 * Tells whether location must be turned on before Wi-Fi scan results can be read.
 */
package com.jalvavo.speedtest.netmaster.speed.dispatch;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

/**
 * Wi-Fi scan results need location services on from Android 6.0.
 */
public class LocationServiceHelper {

    public static boolean needOpenLocation(Context context) {
        // Below Android 6.0 the answer is always false, so no location check is made there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True only when both the GPS and the network providers are off; either one being on is
        // enough.
        return !(manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
}
