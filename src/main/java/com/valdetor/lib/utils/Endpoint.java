/*
 * Holds a host and port pair; the constructor sets only the port and leaves host null.
 */
package com.valdetor.lib.utils;

public class Endpoint {
  public String host;
  public int port;

  public Endpoint(int port) {
    this.port = port;
  }
}
