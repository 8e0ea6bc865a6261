package com.jalvavo.speedtest.netmaster.nodes;

/**
 * http请求的结果回调
 *
 */

public interface ResponseCallback {
    //http请求成功
    public void onSuccess(Object obj);

    //http请求失败
    public void onError(int errorCode, String errorMessage);
}
