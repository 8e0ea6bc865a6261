/*
 * Sorts AppDetail rows for the CPU list. compare casts both raw arguments and delegates, so any
 * element that is not an AppDetail makes the sort throw ClassCastException.
 */
package com.jalvavo.speedtest.netmaster.utils;

import com.jalvavo.speedtest.netmaster.model.process.AppDetail;

import java.util.Comparator;

/**
 * Orders rows in descending order: by CPU share first, then by memory when CPU shares are
 * equal.
 */
final class CpuUsageComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        AppDetail left = (AppDetail) lhs;
        AppDetail right = (AppDetail) rhs;
        return compareByCpuThenMemory(left, right);
    }

    /**
     * Returning -1 puts left first, so larger values lead. For example, CPU 5.0 against 3.0 gives
     * -1, and equal CPU with memory 200 against 300 gives 1.
     */
    public int compareByCpuThenMemory(AppDetail left, AppDetail right) {
        if (left.getCpuUsage() > right.getCpuUsage()) {
            return -1;
        }
        if (left.getCpuUsage() < right.getCpuUsage()) {
            return 1;
        }
        if (left.getMemory() > right.getMemory()) {
            return -1;
        }
        if (left.getMemory() < right.getMemory()) {
            return 1;
        }
        return 0;
    }

}
