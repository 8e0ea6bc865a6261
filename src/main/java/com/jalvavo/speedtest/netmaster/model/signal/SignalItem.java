package com.jalvavo.speedtest.netmaster.model.signal;

/**
 * One row of the signal boost list: its label and its status (-1 running, 0 done).
 */
public class SignalItem {
    private String name;
    private int status;

    public SignalItem(String name, int status) {
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
}
