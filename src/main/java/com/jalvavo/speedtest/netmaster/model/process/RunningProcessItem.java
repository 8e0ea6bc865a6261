/*
 * Mutable holder for one process: its identity (process name, pid, package, label,
 * ApplicationInfo) plus its measured memory and CPU share, all filled in through setters. equals
 * and hashCode look only at processName, so two items built separately for the same process become
 * one entry in a HashSet or HashMap even when their pid or figures differ.
 */
package com.jalvavo.speedtest.netmaster.model.process;

import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

/**
 * A running process found through its services. Two items are the same process when their process
 * names are equal.
 */
public class RunningProcessItem {
    private String processName;
    private int pid;
    private ApplicationInfo appInfo;
    private String label;
    private String packageName;
    private long memory;
    private double cpuUsage;

    public void setProcessName(String processName) {
        this.processName = processName;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setAppInfo(ApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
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

    /**
     * The process's share of all CPU time since boot, as a fraction.
     */
    public double getCpuUsage() {
        return cpuUsage;
    }

    public void setCpuUsage(double cpuUsage) {
        this.cpuUsage = cpuUsage;
    }

    /**
     * TextUtils.equals treats two null names as equal, so all items with no process name set count
     * as the same process.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RunningProcessItem)) return false;
        return TextUtils.equals(processName, ((RunningProcessItem) o).processName);
    }

    /**
     * Must stay in step with equals: a null name maps to 0, matching the way nulls compare equal
     * there. Changing the process name of an item already held in a hash set leaves it in the
     * wrong bucket.
     */
    @Override
    public int hashCode() {
        return processName == null ? 0 : processName.hashCode();
    }
}
