package com.jalvavo.speedtest.netmaster.cloud.receiver;

/**
 * Listener triggered by ReceiverRegistry
 */
public interface ReceiverListener {

    /**
     * Called from ReceiverRegistry.dispatchAll while the registry lock is held.
     */
    void onTrigger();
}
