package com.jalvavo.speedtest.netmaster.cloud.receiver;

import com.jalvavo.speedtest.netmaster.log.AppLogger;

/**
 * Base class for cloud engine receivers, registers itself on creation
 */
public abstract class BaseTclReceiver implements ReceiverListener {

    public BaseTclReceiver() {
        AppLogger.info("cloud", "BaseTclReceiver name == " + getClass().getName());
        // Runs before the subclass's field initializers, so dispatchAll can reach a receiver that
        // is only partly built.
        ReceiverRegistry.register(this);
    }
}
