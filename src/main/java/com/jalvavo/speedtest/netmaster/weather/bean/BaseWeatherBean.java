/*
 * Status fields shared by weather responses, extended by other beans.
 */
package com.jalvavo.speedtest.netmaster.weather.bean;

public class BaseWeatherBean {
    public String Code;
    public String Message;
    public String Reference;
}
