package com.jalvavo.speedtest.netmaster.listener;

/**
 * Steps of the booster scan view's animation.
 */
public interface ScanListener {
    void onHalfway();

    void onScanEnd();
}
