/*
 * Holds every constructed BaseTclReceiver and fans dispatchAll out to each one's onTrigger.
 */
package com.jalvavo.speedtest.netmaster.cloud.receiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry for cloud engine receivers
 *
 */
public class ReceiverRegistry {
    /**
     * Grows only through register and has no removal path, so receivers stay listed for the life
     * of the process.
     */
    static private List<ReceiverListener> listeners = new ArrayList<>();


    /* Called by BaseTclReceiver */
    protected static void register(ReceiverListener listener) {
        synchronized (ReceiverRegistry.class) {
            listeners.add(listener);
        }
    }

    public static void dispatchAll() {
        synchronized (ReceiverRegistry.class) {
            // Listeners run in registration order while the class lock is held. A register call
            // from another thread waits until dispatch ends.
            for (ReceiverListener listener : listeners) {
                listener.onTrigger();
            }
        }
    }
}
