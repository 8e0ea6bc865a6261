package com.jalvavo.speedtest.netmaster.model.process;

/**
 * One app process line of `ps`: its user, its package (process) name and its oom score.
 */
public class ProcessInfo {
    public String userName;
    public String packageName;
    public int oomScore;
}
