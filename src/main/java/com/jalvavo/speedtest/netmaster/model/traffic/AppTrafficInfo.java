/*
 * Plain data holder for one app: its identity (package, label, version, source path, install
 * time), a status, the traffic counted for it, and the row type the list adapter switches on.
 */
package com.jalvavo.speedtest.netmaster.model.traffic;

/**
 * An installed app with the traffic counted for it. itemType 1 is an app row, 2 the ad row of the
 * data-usage list.
 */
public class AppTrafficInfo {
    private String packageName;
    private String appName;
    private String versionName;
    private String sourceDir;
    private long installTime;
    private int status;
    /**
     * Held as a double, so large byte sums add up without long overflow, but they lose exactness
     * above 2^53 bytes.
     */
    private double traffic;
    /**
     * Defaults to 1, so any object created without setItemType is treated as an app row; only the
     * ad row needs to be set to 2.
     */
    private int itemType = 1;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Bytes.
     */
    public double getTraffic() {
        return traffic;
    }

    public void setTraffic(double traffic) {
        this.traffic = traffic;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
