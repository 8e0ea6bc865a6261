/*
 * Scans the kernel ARP table for neighbour devices on a background thread and hands each device
 * that answers a probe to the main thread. startScan claims the scanning flag under lock, clears
 * both lists and starts an ArpThread. That thread parses /proc/net/arp one line at a time, looks
 * up a vendor by MAC prefix, probes the IP, stores the device in foundDevices and posts it as
 * message 1 to ScanHandler, which builds results. When the read loop ends or fails, message 3 lets
 * the handler report the count and release the flag; stopScan sets stopped so the loop quits early
 * and the report is skipped.
 */
package com.jalvavo.speedtest.netmaster.neighbor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.neighbor.DevInfo;
import com.jalvavo.speedtest.netmaster.model.neighbor.VendorInfo;
import com.jalvavo.speedtest.netmaster.utils.NetUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

public class NeighborScanTask {

    /**
     * Shared lookup from MAC prefix to vendor, set in the constructor and read by ArpThread for
     * every matched line.
     */
    private VendorCache vendorCache = null;
    /**
     * Devices in display order, filled only by ScanHandler on the main thread; its size is what
     * the listener receives.
     */
    ArrayList<DevInfo> results = new ArrayList<>();
    ScanCallback listener;
    /**
     * Bound to the main looper, so message handling and listener callbacks run on the UI thread
     * whatever thread posts.
     */
    private Handler handler = new ScanHandler(this, Looper.getMainLooper());
    /**
     * Reachable devices in discovery order, appended by the scan thread under this list's own
     * monitor.
     */
    private List<DevInfo> foundDevices = new ArrayList<>();
    Thread scanThread;
    Thread cleanupThread;
    /**
     * True from a successful startScan until the scan ends; claimed under lock, and cleared both
     * by ScanHandler on message 3 and by ArpThread's finally block.
     */
    boolean scanning;
    /**
     * Checked before each byte is read, so setting it ends the scan; ScanHandler also uses it to
     * skip the final callback.
     */
    boolean stopped = false;
    Object lock;


    class ArpThread extends Thread {
        /**
         * Pool of five threads, made fresh on each run and shut down in the finally block.
         */
        ExecutorService executor;

        @Override
        public void run() {
            // Shuts down a pool left by an earlier run of this same thread object before making a
            // new one.
            if (executor != null && !executor.isShutdown()) {
                executor.shutdownNow();
                executor = null;
            }

            executor = Executors.newFixedThreadPool(5);
            AppLogger.log("neighbor", "ArpThread run ssid :" + NetUtils.getSsid());

            RandomAccessFile r = null;
            try {
                r = new RandomAccessFile("/proc/net/arp", "r");

                String line;
                StringBuilder builder = new StringBuilder();
                int c;
                r.seek(0l);

                // Lines are built byte by byte with each byte cast to a char; the loop ends at end
                // of file or once stopped is set, and a last line with no trailing newline is
                // never matched.
                while (!stopped && (c = r.read()) >= 0) {

                    builder.append((char) (c));
                    if (c == '\n') {
                        line = builder.toString();
                        builder.setLength(0);
                        // Groups used below are 1 for the IP, 3 for the flags, 4 for the MAC and 6
                        // for the device; a line that does not match is skipped.
                        Matcher m = NetUtils.ARP_PATTERN.matcher(line);
                        //首先要保证 ip,flag,mac 存在，否则continue
                        if (m != null && m.find()) {
                            String ip = m.group(1);
                            String flags = m.group(3);
                            String mac = m.group(4);
                            String device = m.group(6);
                            //过滤全零mac及flags不含2的条目
                            if (mac.equals("00:00:00:00:00:00") || !flags.contains("2")) {
                                continue;
                            }

                            // The class-wide lock serialises lookup, probe and store across every
                            // NeighborScanTask instance, not only this one.
                            synchronized (NeighborScanTask.class) {
                                AppLogger.log("neighbor", "find a new dev");
                                //find vendor
                                String macPrefix = NetUtils.formatMac(mac);
                                VendorInfo vendor = vendorCache.findByMac(macPrefix);
                                if (vendor == null) {
                                    vendor = new VendorInfo("Unknown", VendorInfo.DEFAULT_TYPE);
                                }


                                DevInfo info = new DevInfo(mac, ip, vendor.getName(), vendor.getType());
                                try {
                                    AppLogger.trace("ap", "check ap reachable");
                                    // Blocks up to 1000 ms per entry, so ten silent entries can
                                    // add about ten seconds; an unreachable host is neither stored
                                    // nor posted.
                                    boolean reachable = InetAddress.getByName(ip).isReachable(1000);
                                    if (!reachable) {
                                        AppLogger.trace("ap", "ap not reachable");
                                        continue;
                                    }

                                    AppLogger.trace("ap", "ap reachable");
                                    synchronized (foundDevices) {
                                        foundDevices.add(info);
                                    }

                                    // what = 1 asks ScanHandler to append the device to results on
                                    // the main thread.
                                    Message msg = Message.obtain();
                                    msg.what = 1;
                                    msg.obj = info;
                                    handler.sendMessage(msg);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
                // what = 3 marks the end of the table, whether it was read fully or cut short by
                // stopped.
                handler.sendEmptyMessage(3);
            } catch (Throwable e) {
                e.printStackTrace();
                AppLogger.log("neighbor", "scan exception:" + e.getMessage());
                // The same end message is sent on failure, so the listener and the scanning flag
                // are still settled.
                handler.sendEmptyMessage(3);
            } finally {
                if (r != null) {
                    try {
                        r.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (executor != null) {
                    executor.shutdownNow();
                }
                // Cleared here too, so the flag drops when the thread ends even before message 3
                // is handled.
                scanning = false;
            }
        }

    }


    public interface ScanCallback {
        /**
         * Receives the number of entries in results, on the main thread.
         */
        void onDevicesFound(int result);
    }


    public NeighborScanTask(ScanCallback listener) {
        this.listener = listener;
        vendorCache = VendorCache.getInstance(BoosterApplication.getAppContext());
        scanning = false;
        lock = new Object();
    }

    /**
     * Only asks the thread to stop: stopped breaks the read loop, an interrupt is sent and the
     * reference dropped, while the thread itself still sends message 3 and clears scanning.
     */
    public void stopScan() {
        AppLogger.log("neighbor", "NbScanTask stop scan");
        stopped = true;
        if (scanThread != null && scanThread.isAlive()) {
            try {
                scanThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            scanThread = null;
        }
    }

    /**
     * Returns false with no other effect while a scan holds the flag; otherwise returns true, even
     * when starting the thread throws OutOfMemoryError, in which case the flag is released here.
     */
    public boolean startScan() {
        synchronized (lock) {
            if (scanning) {
                AppLogger.print("is scaning");
                return false;
            } else {
                scanning = true;
            }
        }

        // Reset only after the flag is claimed, so an earlier stopScan does not end the new scan
        // at once.
        stopped = false;
        results.clear();
        foundDevices.clear();


        // Drops a reference to a thread that has already ended; a thread still running is simply
        // replaced.
        if (scanThread != null && !scanThread.isAlive()) {
            scanThread.interrupt();
            scanThread = null;
        }

        scanThread = new ArpThread();
        try {
            scanThread.start();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            scanning = false;
            AppLogger.log("neighbor", "task oom");
        }
        AppLogger.log("neighbor", "do scan,mStop:" + stopped);
        return true;
    }
}
