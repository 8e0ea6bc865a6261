package com.valdetor.lib.openvpn;

/**
 * Last state and byte counters reported by the OpenVPN process, filled by ManagementThread
 */
public class OpenVpnStats {

    public static long inBytes = 0;
    public static long outBytes = 0;

    static String state = "";

    public static String getState() {
        return state;
    }
}
