/*
 * Location response: a status code, a message, a compress flag, and country code plus coordinates.
 */
package com.jalvavo.speedtest.netmaster.weather.bean;

public class GetLocationEntity {
    public int status;
    public String msg;
    public Data data;
    public int compress;

    @Override
    public String toString() {
        return "status:" + status + ",msg:" + msg + ",data:" + data
                + ",compress:" + compress;
    }

    public static class Data {
        public String countryCode;
        public double longitude;
        public double latitude;

        @Override
        public String toString() {
            return "countryCode:" + countryCode + ",longitude:" + longitude + ",latitude:" + latitude;
        }
    }
}
