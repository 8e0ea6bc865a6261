package com.jalvavo.speedtest.netmaster.model.speed;

/**
 * One download measurement. status: 0 ok, 1 unknown host, -2 both URLs failed, -3 read error,
 * -4 connect timeout, -5 2G (no download); speed in bytes per second.
 */
public class SpeedInfo {
    public int status;
    public long downloadedBytes;
    public long totalBytes;
    public boolean finished;
    public double speed;
}
