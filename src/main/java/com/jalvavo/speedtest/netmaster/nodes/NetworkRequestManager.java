/*
 * Process-wide singleton that runs cloud HTTP requests on a thread pool. submitRequest resolves a
 * module name to a URL through NodeLoader, appends /test in debug mode, and queues a
 * CloudRequestTask. sendRequest bypasses the pool and calls HttpClient.request with the package
 * key.
 */
package com.jalvavo.speedtest.netmaster.nodes;

import android.content.Context;
import android.text.TextUtils;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.codec.HttpClient;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.utils.PackageKeyUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络请求管理类
 *
 */

public class NetworkRequestManager {

    /**
     * The queue is unbounded, so the pool stays at its two core threads and extra tasks wait in
     * line. The maximum of five threads is not reached.
     */
    private ExecutorService executor;

    private NetworkRequestManager() {
        //业务逻辑块的任务
        executor = new ThreadPoolExecutor(2, 5, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("thread-network"));
    }

    public static NetworkRequestManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 通过HttpClient发起请求
     */
    public void sendRequest(Context context, HttpClient.HttpCallback callback) {
        AppLogger.info("cloud", "queryKey = " + PackageKeyUtil.getPackageKey(context));
        HttpClient.request(context, PackageKeyUtil.getPackageKey(context), callback);
    }

    /**
     * 自定义网络请求方式
     */
    public void submitRequest(String name, String body, ResponseCallback callback) {

        UrlData urlData = NodeLoader.findNode(BoosterApplication.getAppContext(),
                BoosterApplication.getAppContext().getPackageName(), name);
        // When no node or usable URL is found the method returns, and the callback is never
        // invoked.
        if (urlData != null) {
            // 判断url
            String url = urlData.getUrl();
            if (url == null || TextUtils.isEmpty(url)) {
                return;
            }
            //如果是测试版本加上一个/test
            if (AppLogger.debugEnabled) {
                // Applied after the empty check, so only real URLs gain the suffix.
                url += "/test";
            }
            AppLogger.info("cloud", "threadPool run :" + urlData.toString());
            executor.execute(new CloudRequestTask(BoosterApplication.getAppContext(), url, body, callback));
        }

    }

    class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        private String namePrefix;

        public NamedThreadFactory(String str) {
            namePrefix = str;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread res = new Thread(r);
            // Threads are named thread-network1, thread-network2, and so on.
            res.setName(namePrefix + threadCounter.getAndIncrement());
            return res;
        }

    }

    /**
     * The pool is created on the first getInstance call, and class initialization guarantees it is
     * created once.
     */
    private static class SingletonHolder {
        private final static NetworkRequestManager instance = new NetworkRequestManager();
    }
}
