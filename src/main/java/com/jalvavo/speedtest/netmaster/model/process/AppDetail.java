package com.jalvavo.speedtest.netmaster.model.process;

import android.text.TextUtils;

/**
 * One app row of the boost list and the device-info tab, also the cached package details of the
 * app detail dialog. Type 1 is the gauge card, 2 an app row, 3 the ad row. Memory is in kB (the
 * gauge card holds the RAM percentage there); cpuUsage is a percentage.
 */
public class AppDetail {
    private String name;
    private String packageName;
    private long memory;
    private double cpuUsage;
    private int type;
    private boolean checked = true;
    private boolean boosted;
    private boolean showButton;
    private String versionName;
    private long firstInstallTime;
    private String sourceDir;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getMemory() {
        return memory;
    }

    public void setMemory(long memory) {
        this.memory = memory;
    }

    public double getCpuUsage() {
        return cpuUsage;
    }

    public void setCpuUsage(double cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setBoosted(boolean boosted) {
        this.boosted = boosted;
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    public boolean isOptimizable() {
        return showButton;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppDetail)) return false;
        return TextUtils.equals(packageName, ((AppDetail) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    /**
     * Built only from the fields the detail cache stores, so an entry's length stays the same while
     * it is cached.
     */
    @Override
    public String toString() {
        return "AppDetail{" + name + ", " + packageName + ", " + versionName + ", " + firstInstallTime + ", " + sourceDir + "}";
    }
}
