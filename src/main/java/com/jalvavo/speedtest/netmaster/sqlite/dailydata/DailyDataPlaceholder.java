/*
 * Declares an empty package-private class with no members.
 */
package com.jalvavo.speedtest.netmaster.sqlite.dailydata;

class DailyDataPlaceholder {
}
