/*
 * Holds the content URIs for reading VPN connection state; connStateUri appends path_conn_state to
 * providerUri.
 */
package com.jalvavo.speedtest.netmaster.vpn;

import android.net.Uri;
import android.provider.BaseColumns;

public class VpnProvider {

    public static final Uri providerUri = Uri.parse("content://com.jalvavo.proxy.freevpn.pro");


    public static final class ConnStateColumns implements BaseColumns {

        public static final Uri connStateUri = providerUri.buildUpon().appendPath("path_conn_state").build();
    }
}
