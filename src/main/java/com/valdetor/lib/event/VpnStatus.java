/*
 * Event value carrying a single integer status code.
 */
package com.valdetor.lib.event;

public class VpnStatus{
    public int code;

    public VpnStatus(final int code){
        this.code = code;
    }

}
