package com.jalvavo.speedtest.netmaster.model.stat;

/**
 * One row of stat_task. baseTraffic (last_reboot_stat) added to an app's traffic counter gives
 * its use this month; dailyOffset (month_stat) is that month total at the last day rollover.
 */
public class DailyStat {
    private String packageName;
    private double baseTraffic;
    private double dailyOffset;
    private long updateTime;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public double getBaseTraffic() {
        return baseTraffic;
    }

    public void setBaseTraffic(double baseTraffic) {
        this.baseTraffic = baseTraffic;
    }

    public double getDailyOffset() {
        return dailyOffset;
    }

    public void setDailyOffset(double dailyOffset) {
        this.dailyOffset = dailyOffset;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
