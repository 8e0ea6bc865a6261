/*
 * Plain holder for a key and its URL. NetworkRequestManager reads only getUrl and toString, and
 * skips the request when the URL is null or empty.
 */
package com.jalvavo.speedtest.netmaster.nodes;

/**
 * Url对象包括主键key，以及最终链接地址url
 *
 */
public class UrlData {
    //主键
    private String key;
    //链接地址
    private String url;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        // Printed in NetworkRequestManager's log line before the request is queued.
        return "URLData{" +
                "key='" + key + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
