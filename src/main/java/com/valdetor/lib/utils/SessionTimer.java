/*
 * Keeps one process-wide timer. start records the current wall-clock time and getElapsed reports
 * the milliseconds since then, while a separate base and extra duration are stored and summed by
 * getTotalMillis.
 */
package com.valdetor.lib.utils;

public class SessionTimer {
  private long startTime;
  private long baseMillis;
  private long extraMillis;

  private static SessionTimer instance;

  /**
   * Created lazily on the first call; every later call returns that same object.
   */
  public static SessionTimer getInstance() {
    if(instance==null){
      instance=new SessionTimer();
    }
    return instance;
  }

  public void start() {
    this.startTime = System.currentTimeMillis();
  }

  /**
   * Before start is called startTime is 0, so this returns the full epoch time in milliseconds.
   */
  public long getElapsed() {
    long now = System.currentTimeMillis();
    return now - this.startTime;
  }

  public void setBaseMillis(long baseMillis) {
    this.baseMillis = baseMillis;
  }

  public void setExtraMillis(long extraMillis) {
    this.extraMillis = extraMillis;
  }

  public long getTotalMillis() {
    return baseMillis + extraMillis;
  }
}
