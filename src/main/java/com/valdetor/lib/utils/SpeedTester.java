/*
 * Measures latency to each remote config by opening one non-blocking probe per config on a shared
 * Selector, then marks each config reachable or not. measureSpeed calls registerProbes, which
 * builds a TCP or UDP probe per config; probe constructors open and register their channels, and
 * UDP probes send a packet at once. A five-second select loop routes ready keys to the probes,
 * which record round-trip time and cancel their key on first success. Results are then copied onto
 * matching configs, each mapped probe's channel is closed, and one status line per match is stored
 * in the log.
 */
package com.valdetor.lib.utils;

import android.content.Context;

import com.valdetor.lib.logs.LogStore;
import com.valdetor.lib.server.RemoteConfig;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class SpeedTester {

  private static String decoded = "";

  static {
    decoded = StringDecoder.decode(decoded);
  }

  /**
   * Shared by every probe for ping ids and set only by the constructor, so a SpeedTester must be
   * constructed before any probe builds a ping packet.
   */
  private static Random random = null;

  /**
   * These fixed payloads are copied by headerBuffer, tailBuffer and paddingBuffer; which one a
   * probe sends depends on its tlsAuth and vip flags.
   */
  private static byte[] headerBytes = new byte[]{};

  private static byte[] tailBytes = new byte[]{};

  private static byte[] paddingBytes = new byte[]{};

  public SpeedTester() {
    random = new Random(System.currentTimeMillis());
  }

  /**
   * Flips every bit of each byte from index skip up to the limit, in place on the backing array,
   * so buf must be array-backed; position is left unchanged. With skip 0 the whole packet flips,
   * e.g. 0x38 becomes 0xC7 and zero padding becomes 0xFF.
   */
  private static void invertBytes(java.nio.ByteBuffer buf, int skip) {
    decoded.length();
    byte[] arr = buf.array();
    for (int i = skip; i < buf.limit(); i++) {
      arr[i] = (byte) (arr[i] ^ 0xff);
    }
  }

  /**
   * Returns the eight bytes of x in big-endian order, the ByteBuffer default; the absolute putLong
   * leaves position at 0.
   */
  private static byte[] longToBytes(long x) {
    java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(Long.BYTES);
    buffer.putLong(0, x);
    return buffer.array();
  }

  /**
   * Builds a 14-byte packet: the byte 0x38, the eight-byte id, then five zero bytes. It comes back
   * with position 0 and limit 14, so a write sends all of it.
   */
  private static java.nio.ByteBuffer buildPingPacket(long id) {
    byte[] idBytes = longToBytes(id);
    byte[] padBytes = new byte[]{0, 0, 0, 0, 0};

    java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(1 + idBytes.length + padBytes.length);
    byte[] buf = buffer.array();

    buf[0] = 0x38;
    System.arraycopy(idBytes, 0, buf, 1, idBytes.length);
    System.arraycopy(padBytes, 0, buf, 1 + idBytes.length, padBytes.length);

    return buffer;
  }

  /**
   * Each of these three helpers returns a fresh buffer holding a copy of its static array, at
   * position 0 with limit equal to the array length, so writers send the whole array and the
   * static source is left untouched.
   */
  private static java.nio.ByteBuffer headerBuffer() {
    java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(headerBytes.length);
    byte[] buf = buffer.array();

    System.arraycopy(headerBytes, 0, buf, 0, headerBytes.length);

    return buffer;
  }

  private static java.nio.ByteBuffer tailBuffer() {
    java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(tailBytes.length);
    byte[] buf = buffer.array();

    System.arraycopy(tailBytes, 0, buf, 0, tailBytes.length);

    return buffer;
  }

  private static java.nio.ByteBuffer paddingBuffer() {
    java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(paddingBytes.length);
    byte[] buf = buffer.array();

    System.arraycopy(paddingBytes, 0, buf, 0, paddingBytes.length);

    return buffer;
  }

  /**
   * Blocks the calling thread for about five seconds while probes run, then updates each matching
   * config's reachable flag and delay. A null or empty list returns at once without logging.
   */
  public void measureSpeed(Context context, java.util.List<RemoteConfig> configs) {
    if (configs == null || configs.size() == 0) {
      return;
    }
    // Keyed by host, port and protocol; filled by registerProbes and read after the loop to copy
    // results back.
    java.util.Map<String, Probe> connections = new java.util.HashMap<>();

    Selector selector = null;
    try {
      selector = Selector.open();

      registerProbes(context, connections, selector, configs);

      java.util.Iterator<SelectionKey> keys;
      SelectionKey key;

      long start = System.currentTimeMillis();
      // Polls for five seconds in total; each select waits at most one second, so the loop can run
      // up to about a second past the deadline.
      long timeout = 1000 * 5;
      while (System.currentTimeMillis() < start + timeout) {
        if (selector.select(1000) > 0) {
          for (keys = selector.selectedKeys().iterator(); keys.hasNext(); ) {
            key = keys.next();
            // The selector never clears its selected-key set by itself; without this removal the
            // same key would be handled again on the next pass.
            keys.remove();
            // Keys a probe has already cancelled after its first reply become invalid and are
            // skipped.
            if (key.isValid()) {
              Probe pb;
              int readyOps = key.readyOps();
              pb = (Probe) key.attachment();
              if ((readyOps & SelectionKey.OP_READ) > 0) {
                pb.receiveReply();
              } else if ((readyOps & SelectionKey.OP_CONNECT) > 0) {
                // a completed TCP connect already counts as a reply
                if (pb instanceof TcpProbe) {
                  ((TcpProbe) pb).onReplied();
                } else {
                  pb.sendProbe();
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      selector.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

    String statusFormat = "Task:%2s ip:%16s porto:%3s port:%8d rtt:%5d tls-auth:%3s dust-kitty:%s vip:%s";
    StringBuilder sb = new StringBuilder();
    for (String key : connections.keySet()) {
      Probe pb = connections.get(key);
      try {
        for (RemoteConfig conf : configs) {
          // A probe matches a config only when name, host and port are equal and protocol matches
          // ignoring case; the first match gets the result and the inner loop stops.
          if (conf.getName().equals(pb.task)
              && conf.getHost().equals(pb.getIp())
              && conf.getPort() == pb.getPort()
              && conf.getProtocol().equalsIgnoreCase(pb.getProtocol())) {
            // Reachable needs both a reply and isFilePresent; configs without a reply keep their
            // previous delay, since setDelay runs only on success.
            if (pb.reachable) {
              conf.setReachable(true);
              conf.setDelay(pb.getRtt());
              if (!conf.isFilePresent(context)) {
                conf.setReachable(false);
              }
            } else {
              conf.setReachable(false);
            }
            // Entries are appended with no separator, so the log receives one continuous string.
            sb.append(String.format(Locale.ENGLISH, statusFormat, conf.getName(), conf.getHost(), conf.getProtocol(), conf.getPort(),
                pb.getRtt(), pb.tlsAuth ? "yes" : "", pb.vip ? "yes" : "", conf.isChosen() ? "" : ""));
            break;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        try {
          // Runs for every mapped probe whether or not it matched; a probe whose channel never
          // opened throws here, and the error is only printed.
          pb.channel.close();
        } catch (Exception | AssertionError e) {
          e.printStackTrace();
        }
      }
    }

    LogStore ls=LogStore.getInstance(context);
    ls.addEntry("speed",sb.toString());
  }

  /**
   * Opening happens inside each probe constructor, so by the time put runs, the channel is already
   * registered with the selector.
   */
  private void registerProbes(Context context, Map<String, Probe> connections, Selector selector, List<RemoteConfig> configs) {
    Probe connection;

    for (RemoteConfig conf : configs) {
      if (conf.getProtocol().equalsIgnoreCase("udp")) {
        connection = new UdpProbe(selector, conf.getName(), conf.getHost(), conf.getPort());
        connection.setProtocol("udp");
      } else {
        connection = new TcpProbe(selector, conf.getName(), conf.getHost(), conf.getPort());
        connection.setProtocol("tcp");
      }
      // The flags are set after construction but before the first UDP send, because
      // UdpProbe.buildPayload reads them to choose the payload.
      connection.tlsAuth = conf.isTlsEnabled(context);
      connection.vip = conf.isDustEnabled(context);
      // Only UDP probes send now; TCP probes wait for their connect to complete in the select
      // loop.
      if (connection.getProtocol().equalsIgnoreCase("udp")) {
        connection.sendProbe();
      }

      // The key joins host, port and protocol, e.g. host srv, port 443, tcp gives srv443tcp; a
      // later config with the same key replaces the earlier probe in the map.
      connections.put(conf.getHost() + conf.getPort() + conf.getProtocol(), connection);
    }
  }

  /**
   * Per-config probe state shared by the select loop and the result pass: rtt stays -1 and
   * reachable false until the first reply, and lastSent is the moment rtt is measured from.
   */
  public static abstract class Probe {

    Selector selector;
    public SelectableChannel channel;
    public String task;
    public boolean tlsAuth;
    public boolean vip;
    private String ip;
    private int port;
    private long rtt;
    public int replies;
    private long lastSent;
    public boolean reachable;
    private String protocol;

    /**
     * open is called last, after the fields it reads are set, so the channel is registered before
     * any subclass constructor body runs.
     */
    public Probe(Selector selector, String task, String ip, int port) {
      this.task = task;
      this.ip = ip;
      this.port = port;
      this.rtt = -1;
      this.replies = 0;
      this.lastSent = 0;
      this.reachable = false;
      this.selector = selector;
      this.tlsAuth = false;
      this.protocol = "";
      this.open(selector);
    }

    public void setLastSent(long timestamp) {
      this.lastSent = timestamp;
    }

    public long getLastSent() {
      return this.lastSent;
    }

    public int getPort() {
      return port;
    }

    public String getIp() {
      return ip;
    }

    public long getRtt() {
      return rtt;
    }

    public void setRtt(long rtt) {
      this.rtt = rtt;
    }

    public abstract void sendProbe();

    public abstract void receiveReply();

    public abstract void open(Selector selector);

    public void setProtocol(String protocol) {
      this.protocol = protocol;
    }

    public String getProtocol() {
      return this.protocol;
    }
  }

  /**
   * Measures TCP reachability by connect time: open starts a non-blocking connect, and the select
   * loop calls onReplied when it completes.
   */
  public static class TcpProbe extends Probe {
    public TcpProbe(Selector selector, String task, String ip, int port) {
      super(selector, task, ip, port);
    }

    @Override
    public void open(Selector selector) {
      InetSocketAddress addr = new InetSocketAddress(getIp(), getPort());
      try {
        SocketChannel channel = java.nio.channels.SocketChannel.open();
        channel.configureBlocking(false);
        channel.connect(addr);
        channel.register(selector, java.nio.channels.SelectionKey.OP_CONNECT).attach(this);
        this.channel = channel;
        // Taken right after the connect starts, so rtt from onReplied is the connect time, e.g.
        // started at 1000 ms and completed at 1045 ms gives 45.
        this.setLastSent(System.currentTimeMillis());
      } catch (Exception | Error e) {
        e.printStackTrace();
        try {
          this.channel.close();
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }
    }

    @Override
    public void sendProbe() {
      java.nio.channels.SocketChannel sc = (java.nio.channels.SocketChannel) channel;
      try {
        if (!sc.finishConnect()) {
          return;
        }
      } catch (java.io.IOException e) {
        e.printStackTrace();
        return;
      }
      try {
        this.channel.register(this.selector, java.nio.channels.SelectionKey.OP_READ).attach(this);
        java.nio.ByteBuffer buffer = null;
        if (tlsAuth) {
          buffer = headerBuffer();
        } else {
          buffer = buildPingPacket(SpeedTester.random.nextLong());
          invertBytes(buffer, 0);
        }
        // two-byte length prefix ahead of the payload
        java.nio.ByteBuffer lenbuf = java.nio.ByteBuffer.allocate(2);
        lenbuf.array()[0] = (byte) (buffer.capacity() << 8 & 0xff);
        // The second prefix byte holds the low eight bits of the payload length, e.g. 14 for a
        // ping packet.
        lenbuf.array()[1] = (byte) (buffer.capacity() & 0xff);
        sc.write(lenbuf);
        sc.write(buffer);
        // lastSent moves to the send time, so an rtt taken from a later reply covers only the
        // exchange and not the connect.
        this.setLastSent(System.currentTimeMillis());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Returns the byte count read, or -1 when the channel is null or the read throws.
     */
    public int readInto(ByteBuffer buffer) {
      try {
        if (channel != null) {
          return ((SocketChannel) channel).read(buffer);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return -1;
    }

    @Override
    public void receiveReply() {
      SocketChannel sc = (java.nio.channels.SocketChannel) channel;
      if (sc == null) {
        return;
      }
      if (sc.isConnected()) {
        java.nio.ByteBuffer inbuf = java.nio.ByteBuffer.allocate(1024);
        if (readInto(inbuf) > 0) {
          inbuf.flip();
          inbuf.clear();
          this.replies++;
          this.reachable = true;
          this.setRtt(System.currentTimeMillis() - this.getLastSent());
          this.channel.keyFor(this.selector).cancel();
        }
      }
    }

    public void onReplied() {
      // A refused or failed connect is also reported ready; finishConnect tells them apart.
      try {
        if (!((SocketChannel) this.channel).finishConnect()) {
          return;
        }
        // Reached only once the connect has completed; rtt then spans from open to now.
        this.reachable = true;
        this.replies++;
        this.setRtt(System.currentTimeMillis() - this.getLastSent());
      } catch (java.io.IOException e) {
        e.printStackTrace();
      }
      if (this.channel != null) {
        // Also runs when finishConnect threw, so a failed connect drops out of later selects too.
        this.channel.keyFor(this.selector).cancel();
      }
    }
  }

  /**
   * Measures UDP round-trip time: a datagram goes out right after open, and the first datagram
   * read back sets rtt.
   */
  public static class UdpProbe extends Probe {
    public UdpProbe(Selector selector, String task, String ip, int port) {
      super(selector, task, ip, port);
    }

    @Override
    public void open(Selector selector) {
      InetSocketAddress addr = new InetSocketAddress(getIp(), getPort());
      try {
        DatagramChannel channel = java.nio.channels.DatagramChannel.open();
        channel.configureBlocking(false);
        // Binding picks an ephemeral local port, and connecting lets plain read and write work
        // without an address; a connected channel also accepts datagrams only from that peer.
        channel.socket().bind(null);
        channel.connect(addr);
        channel.register(selector, java.nio.channels.SelectionKey.OP_READ).attach(this);
        this.channel = channel;
      } catch (Exception | Error e) {
        e.printStackTrace();
        try {
          this.channel.close();
        } catch (Exception e1) {
          e1.printStackTrace();
        }
      }
    }

    @Override
    public void sendProbe() {
      DatagramChannel dc = (DatagramChannel) channel;
      if (dc == null) {
        return;
      }
      java.nio.ByteBuffer buffer = buildPayload();
      try {
        dc.write(buffer);
        // lastSent is set only after a successful write, and rtt is measured from it.
        this.setLastSent(System.currentTimeMillis());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    /**
     * Both flags give the padding bytes, vip alone the tail bytes, tlsAuth alone the header bytes,
     * and neither a bit-flipped ping packet with a random id; each later check overwrites the
     * earlier one, which gives this order.
     */
    private java.nio.ByteBuffer buildPayload() {
      java.nio.ByteBuffer buffer = null;
      if (tlsAuth) {
        buffer = headerBuffer();
      }
      if (vip) {
        buffer = tailBuffer();
      }
      if (vip && tlsAuth) {
        buffer = paddingBuffer();
      }
      if (buffer == null) {
        buffer = buildPingPacket(SpeedTester.random.nextLong());
        invertBytes(buffer, 0);
      }
      return buffer;
    }

    public int readInto(ByteBuffer buffer) {
      try {
        if (channel != null) {
          return ((DatagramChannel) channel).read(buffer);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return -1;
    }

    @Override
    public void receiveReply() {
      // Reads one datagram of up to 1024 bytes; a positive count marks the probe reachable and
      // fixes rtt, then the key is cancelled so only the first reply counts.
      java.nio.ByteBuffer inbuf = java.nio.ByteBuffer.allocate(1024);
      try {
        if (readInto(inbuf) > 0) {
          inbuf.flip();
          this.replies++;
          this.setRtt(System.currentTimeMillis() - this.getLastSent());
          inbuf.clear();
          this.reachable = true;
          this.channel.keyFor(this.selector).cancel();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
