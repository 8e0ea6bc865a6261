/*
 * Callback through which a speed tester reports each SpeedInfo sample.
 */
package com.jalvavo.speedtest.netmaster.speedtest;

import com.jalvavo.speedtest.netmaster.model.speed.SpeedInfo;

public interface SpeedObserver {
    void onSpeedUpdate(SpeedInfo info);
}
