package com.jalvavo.speedtest.netmaster.utils;

import com.jalvavo.speedtest.netmaster.model.process.AppDetail;

import java.util.Comparator;

/**
 * Orders rows in descending order: the larger CPU share goes first, then the larger memory.
 */
final class CpuUsageComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        AppDetail left = (AppDetail) lhs;
        AppDetail right = (AppDetail) rhs;
        return compareByCpuThenMemory(left, right);
    }

    public int compareByCpuThenMemory(AppDetail left, AppDetail right) {
        int byCpu = Double.compare(right.getCpuUsage(), left.getCpuUsage());
        if (byCpu != 0) {
            return byCpu;
        }
        return left.getMemory() > right.getMemory() ? -1 : left.getMemory() < right.getMemory() ? 1 : 0;
    }

}
