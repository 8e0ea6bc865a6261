/*
 * Built once per fetch by CloudConfigFetcher.buildRequestBody, which fills both parts before
 * serializing.
 */
package com.jalvavo.speedtest.netmaster.cloud.bean;

/**
 * CloudRequest:请求封装类,序列化为Json数据发送
 *
 */

public class CloudRequest {

    public DeviceInfo deviceInfo; // 设备信息
    public ClientInfo clientInfo; // 当前客户端相关基础信息
}
