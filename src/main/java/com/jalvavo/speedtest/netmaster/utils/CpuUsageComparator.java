package com.jalvavo.speedtest.netmaster.utils;

import com.jalvavo.speedtest.netmaster.model.process.AppDetail;

import java.util.Comparator;

/**
 * Orders rows in descending order: a row goes first if either its CPU share or its memory is
 * larger.
 */
final class CpuUsageComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        AppDetail left = (AppDetail) lhs;
        AppDetail right = (AppDetail) rhs;
        return compareByCpuThenMemory(left, right);
    }

    public int compareByCpuThenMemory(AppDetail left, AppDetail right) {
        if (left.getCpuUsage() > right.getCpuUsage() || left.getMemory() > right.getMemory()) {
            return -1;
        }
        return 1;
    }

}
