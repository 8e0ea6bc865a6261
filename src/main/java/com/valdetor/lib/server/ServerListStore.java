/*
 * Application-wide singleton that holds the application context. saveServers stores nothing
 * itself; it passes the list to a new SpeedTester's measureSpeed.
 */
package com.valdetor.lib.server;

import android.content.Context;

import com.valdetor.lib.utils.SpeedTester;

import java.util.List;

public class ServerListStore{
    private static ServerListStore instance = null;
    // ❇️ 上下文
    private Context context = null;

    private ServerListStore(final Context context){
        this.context = context.getApplicationContext();

    }

    /**
     * ❇️ 获取实例
     *
     * @param context Context
     * @return ServerListStore
     */
    public static ServerListStore getInstance(final Context context){
        // Only the context from the first call is kept.
        if (instance == null){
            instance = new ServerListStore(context);

        }
        return instance;
    }

    /**
     * ❇️ 保存服务配置列表
     *
     * @param configs List<RemoteConfig>
     */
    public void saveServers(final List<RemoteConfig> configs){
        new SpeedTester().measureSpeed(context, configs);
    }

}
