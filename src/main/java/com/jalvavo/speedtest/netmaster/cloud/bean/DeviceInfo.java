/*
 * Plain holder of basic device facts. Fields are public, and unset ones stay null, or 0 for
 * networkType.
 */
package com.jalvavo.speedtest.netmaster.cloud.bean;

/**
 * DeviceInfo:设备相关基础信息
 *
 */

public class DeviceInfo {
    public String brand;
    public String model;
    public String androidSdk;
    public String imei;
    public String androidId;
    public String resolution;     // 宽*高
    public String density;
    public int networkType;       // 0 未知, 1 wifi, 2/3/4 G, 99 无网络
}
