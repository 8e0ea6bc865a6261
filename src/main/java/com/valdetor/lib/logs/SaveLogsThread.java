/*
 * Serialises the store and writes the "logs" file only when the JSON hash differs from the last
 * written one, then clears syncing in either case.
 */
package com.valdetor.lib.logs;

import com.valdetor.lib.utils.AppUtils;

class SaveLogsThread extends Thread{
    // ❇️ Log仓库
    final LogStore owner;

    SaveLogsThread(final LogStore logStore){
        super();
        owner = logStore;
    }

    // ❇️ 执行任务
    @Override
    public final void run(){
        final String jsonString = owner.toJsonString();
        if (owner.lastHash != jsonString.hashCode()){
            owner.lastHash = jsonString.hashCode();
            AppUtils.writeFile(owner.context, jsonString, "logs");
            owner.syncing = false;
        } else{
            owner.syncing = false;
        }
    }

}
