/*
 * Orders AppDetail rows by memory alone, largest first. compare casts its raw arguments, so an
 * element that is not an AppDetail throws ClassCastException.
 */
package com.jalvavo.speedtest.netmaster.utils;

import com.jalvavo.speedtest.netmaster.model.process.AppDetail;

import java.util.Comparator;

final class MemoryUsageComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        AppDetail left = (AppDetail) lhs;
        AppDetail right = (AppDetail) rhs;
        return compareByMemory(left, right);
    }

    public int compareByMemory(AppDetail left, AppDetail right) {
        if (left.getMemory() > right.getMemory()) {
            return -1;
        }
        // Equal memory yields 0, so ties keep the order they had before the stable
        // Collections.sort.
        return left.getMemory() < right.getMemory() ? 1 : 0;
    }

}
