/*
 * Reads the "logs" file, hands its text to LogStore.parseLogs, then clears syncing so that later
 * saves and loads can start.
 */
package com.valdetor.lib.logs;

import com.valdetor.lib.utils.AppUtils;

class LoadLogsThread extends Thread{
    // ❇️ Log仓库
    final LogStore owner;

    LoadLogsThread(final LogStore logStore){
        super();
        owner = logStore;
    }

    // ❇️ 执行任务
    @Override
    public final void run(){
        String parseInfo = AppUtils.readFile(owner.context, "logs");
        owner.parseLogs(parseInfo);
        owner.syncing = false;
    }

}
