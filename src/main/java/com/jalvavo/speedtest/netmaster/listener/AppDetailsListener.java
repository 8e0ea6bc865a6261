package com.jalvavo.speedtest.netmaster.listener;

/**
 * Host of a data-usage list page (MonitorFragment): asks for the missing grants, hears back after
 * the usage-access settings page, and is told when a granted list is empty.
 */
public interface AppDetailsListener {

    void onRequestPermission();

    void onResumeFromSettings();

    void onNoData();
}
