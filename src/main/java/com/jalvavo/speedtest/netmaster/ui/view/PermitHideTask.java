/*
 * Task posted 300 ms after the panel is attached. It starts the panel's guide, and skips this if
 * the panel was removed in the meantime.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

class PermitHideTask implements Runnable {
    final PermitWindowManager permitManager;

    PermitHideTask(PermitWindowManager permitManager) {
        this.permitManager = permitManager;
    }

    @Override
    public void run() {
        if (permitManager.permitWindow != null) {
            permitManager.permitWindow.startGuide();
        }
    }
}
