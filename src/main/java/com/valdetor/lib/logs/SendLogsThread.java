/*
 * Posts the store's JSON to the base URL from AppConstants, with d=1 on Wi-Fi and d=0 otherwise.
 * On success the entries and the file are cleared; on failure they stay in place for a later send.
 */
package com.valdetor.lib.logs;

import com.valdetor.lib.utils.ApiClient;
import com.valdetor.lib.utils.AppConstants;
import com.valdetor.lib.utils.AppUtils;

class SendLogsThread extends Thread{
    // ❇️ Log仓库
    final LogStore owner;

    SendLogsThread(final LogStore logStore){
        super();
        owner = logStore;
    }

    // ❇️ 执行任务
    @Override
    public final void run(){
        String finalUrl = AppConstants.appSecret;
        if (AppUtils.isWifi(owner.context)){
            finalUrl += "?d=1";
        } else{
            finalUrl += "?d=0";
        }
        String jsonString = owner.toJsonString();
        boolean sendFlag = ApiClient.postData(owner.context, finalUrl, jsonString);
        if (sendFlag){
            owner.clearEntries();
        }
    }

}
