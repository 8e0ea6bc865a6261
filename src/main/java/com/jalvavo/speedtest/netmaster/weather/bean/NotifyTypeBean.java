/*
 * Serializable holder for a notification type, with 123 and 124 as the two named constants.
 */
package com.jalvavo.speedtest.netmaster.weather.bean;

import java.io.Serializable;

public class NotifyTypeBean implements Serializable {

    public static final int TYPE_WEATHER = 123;
    public static final int TYPE_GAME_BOOST = 124;
    public int type;

    @Override
    public String toString() {
        return "NotifyTypeBean{" + "type=" + type + '}';
    }
}
