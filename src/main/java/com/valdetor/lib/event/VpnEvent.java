package com.valdetor.lib.event;

/**
 * Outcome of writing the OpenVPN config file (VpnProfile.connectSelected), with its return codes
 */
public class VpnEvent{
    public static final int SUCCESS = 1;
    public static final int FAILURE = -2;
    public static final int EMPTY = 0;

    public int type;

    public VpnEvent(final int type){
        this.type = type;
    }

}
