/*
 * buildRequestBody fills region, networkType and simOperator with the app name, version code and
 * version name. userId gets the stored install referrer.
 */
package com.jalvavo.speedtest.netmaster.cloud.bean;

/**
 * ClientInfo:App端相关基础信息
 *
 */

public class ClientInfo {
    public String region;         // 应用名称
    public int networkType;        // 版本号
    public String simOperator;        // 版本名称
    public String userId;
}
