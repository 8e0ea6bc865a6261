/*
 * VpnService that binds a filesystem local socket for a ManagementThread, starts an
 * OpenVpnProcessThread, and builds the tun interface in establishVpn from settings stored through
 * its public setters. The static instance field lets shutdown and ConnectivityCheckTask reach the
 * running service. establishVpn consumes and clears the stored settings, so they must be set again
 * before each establish. Once an Endpoint event with port 2 registers the receiver, connectivity
 * changes start a Timer running ConnectivityCheckTask. tearDown releases the receiver, the timer,
 * both threads, and the route and address settings.
 */
package com.valdetor.lib.openvpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.valdetor.lib.AppResources;
import com.valdetor.lib.utils.Endpoint;
import com.valdetor.lib.utils.StringDecoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OpenVpnService extends VpnService {

    private String searchDomain = null;
    private Subnet localAddress = null;
    private String localCidr = null;
    private OpenVpnProcessThread openVpnThread = null;
    private NetworkSateReceiver networkStateReceiver = null;

    private int mtu;
    private ManagementThread managementThread = null;

    /**
     * Filled by the setters below and emptied by establishVpn; only routes is guarded by
     * synchronized(this).
     */
    private ArrayList<String> dnsServers = new ArrayList<>();
    private ArrayList<String> extraRoutes = new ArrayList<>();
    private ArrayList<Subnet> routes = new ArrayList<>();

    private static String logTag = OpenVpnService.class.getSimpleName();
    private static String cmdManageSocketName = "";
    static {
        // Decoded once per class load; the result is the socket file name inside the cache
        // directory.
        cmdManageSocketName = StringDecoder.decode(cmdManageSocketName);
        Log.d("", "cmdManageSocketName:" + cmdManageSocketName);
    }

    /**
     * Static so shutdown can set it without an instance. onDestroy reads it to decide whether to
     * post an Endpoint(4) event.
     */
    private static boolean stopRequested;
    static OpenVpnService instance = null;

    Timer connectivityTimer = null;
    /**
     * registerReceiver delivers the current sticky CONNECTIVITY_CHANGE broadcast right away, and
     * this flag lets the receiver skip that first delivery.
     */
    private boolean receiverInitialized = false;

    public OpenVpnService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Publishing the instance here lets static shutdown and ConnectivityCheckTask find the
        // service.
        instance = this;
        stopRequested = false;
        receiverInitialized = false;
        networkStateReceiver = new NetworkSateReceiver();
        // Lets onEvent receive Endpoint events; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent cmd, int flags, int startId) {
        stopRequested = false;

        try {
            // Any thread left from an earlier start is interrupted; on the first start the field
            // is null and the exception is ignored. The finally always clears the field, so the
            // null checks below pass and a fresh thread is made.
            managementThread.interrupt();
        } catch (Exception ignored) {
        } finally {
            managementThread = null;
        }

        // If no server socket can be built, neither thread is started in this call.
        LocalServerSocket managementSocket = createLocalServerSocket(2);
        if (managementSocket != null) {
            if (managementThread == null) {
                managementThread = new ManagementThread(managementSocket, this);
                managementThread.start();
            }
            try {
                // Same pattern as above: interrupt any earlier process thread, clear the field,
                // then start a new one.
                openVpnThread.interrupt();
            } catch (Exception ignored) {
            } finally {
                openVpnThread = null;
            }
            if (openVpnThread == null) {
                openVpnThread = new OpenVpnProcessThread(this);
                openVpnThread.start();
            }
        }

        // START_NOT_STICKY: the system does not recreate the service after killing it unless start
        // intents are pending.
        return START_NOT_STICKY;
    }

    public static void shutdown() {
        // release all thread resources
        stopRequested = true;

        if (instance != null) {
            instance.tearDown();
            instance = null;
        }
    }

    /**
     * Steps run in order: receiver, timer, process thread, management thread, stopSelf and
     * stopForeground, then stored settings. Each step is null-checked or wrapped in try, so one
     * failure does not skip the rest and tearDown can run twice, e.g. from onRevoke and then
     * onDestroy. dnsServers is not cleared here.
     */
    public void tearDown() {
        // release all thread resources

        if (networkStateReceiver != null) {
            try {
                // Throws IllegalArgumentException if no port 2 event ever registered the receiver;
                // that is caught and the field is cleared anyway.
                unregisterReceiver(networkStateReceiver);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            } finally {
                networkStateReceiver = null;
            }
        }

        if (connectivityTimer != null) {
            connectivityTimer.cancel();
            connectivityTimer = null;
        }

        if (openVpnThread != null) {
            // stopProcess interrupts the thread and destroys its process; the extra interrupt
            // below covers a thread that is still alive.
            openVpnThread.stopProcess();
            try {
                if (openVpnThread.isAlive()) openVpnThread.interrupt();
            } catch (Exception e) {
                logError(e.getMessage());
            }
            openVpnThread = null;
        }

        try {
            if (managementThread != null) managementThread.close();
        } catch (Exception ignored) {
        }

        try {
            if (managementThread.isAlive()) managementThread.interrupt();
        } catch (Exception e) {
            logError(e.getMessage());
        } finally {
            managementThread = null;
        }

        stopSelf();
        stopForeground(true);

        // tear down any old config
        routes.clear();
        extraRoutes.clear();
        localAddress = null;
        localCidr = null;
        searchDomain = null;
        // Resetting the flag makes the next registration skip its first broadcast again.
        receiverInitialized = false;
    }

    /**
     * Tries to bind up to tries times, sleeping 50 ms after each failed attempt, then wraps the
     * socket's descriptor in a LocalServerSocket. Returns null if that wrapping throws.
     */
    private LocalServerSocket createLocalServerSocket(int tries) {
        String socketPath = getCacheDir().getAbsolutePath() + "/" + cmdManageSocketName;
        LocalSocket socket = new LocalSocket();

        // bind to the file system socket
        while (tries > 0 && !socket.isConnected()) {
            try {
                socket.bind(new LocalSocketAddress(socketPath, LocalSocketAddress.Namespace.FILESYSTEM));
            } catch (IOException ex) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ignored) { }
            }
            tries--;
        }

        // establish local socket
        LocalServerSocket serverSocket = null;
        try {
            serverSocket = new LocalServerSocket(socket.getFileDescriptor());
        } catch (IOException e) {
            e.printStackTrace();
        }

        return serverSocket;
    }

    // establish the actual vpn
    public ParcelFileDescriptor establishVpn() {
        // Returns null without touching the stored settings when neither localAddress nor
        // localCidr is set. Otherwise it consumes and clears those settings, even when establish()
        // throws and null is returned.
        ParcelFileDescriptor vpnFd = null;

        // create interface builder
        Builder vpnBuilder = new Builder();
        if (mtu > 0) vpnBuilder.setMtu(mtu);

        // add ip addresses
        if (localAddress != null || localCidr != null) {
            if (localAddress != null) vpnBuilder.addAddress(localAddress.address, localAddress.prefixLength);
            if (localCidr != null) {
                // localCidr must have the form address/prefix: the part after the slash becomes
                // the prefix length, and a value without a slash throws an uncaught
                // ArrayIndexOutOfBoundsException.
                String[] ipNet = localCidr.split("/");
                vpnBuilder.addAddress(ipNet[0], Integer.parseInt(ipNet[1]));
            }

            // add dns servers
            for (String dnsServer : dnsServers) {
                // Invalid DNS entries are skipped one at a time rather than aborting the build.
                try { vpnBuilder.addDnsServer(dnsServer); }
                catch (IllegalArgumentException ignored) { }
            }

            // Locks together with addRoute so that routes is not changed while it is being
            // iterated.
            synchronized (this) {
                // add routes
                for (Subnet route : routes) {
                    try { vpnBuilder.addRoute(route.address, route.prefixLength); }
                    catch (IllegalArgumentException ignored) { logError(route + " " + ignored.getLocalizedMessage()); }
                }
            }

            // add extra routes
            for (String extraRoute : extraRoutes) {
                try {
                    // NumberFormatException is an IllegalArgumentException and is skipped, but an
                    // entry without a slash throws an uncaught ArrayIndexOutOfBoundsException.
                    String[] ipNet = extraRoute.split("/");
                    vpnBuilder.addRoute(ipNet[0], Integer.parseInt(ipNet[1]));
                }
                catch (IllegalArgumentException ignored) { }
            }

            // set search domain
            if (searchDomain != null) vpnBuilder.addSearchDomain(searchDomain);

            // build a new session
            String sessionName = getString(AppResources.StringResources.app_name);
            if (localAddress != null) sessionName += " - " + localAddress;
            if (localCidr != null) sessionName += " - " + localCidr;
            vpnBuilder.setSession(sessionName);

            // Cleared before establish, so each call uses only what was set since the last one;
            // mtu is not reset and carries over.
            if (dnsServers.size() != 0) dnsServers.clear();
            routes.clear();
            extraRoutes.clear();
            localAddress = null;
            localCidr = null;
            searchDomain = null;

            // establish vpn
            try {
                // establish() failures are swallowed, leaving vpnFd null.
                vpnFd = vpnBuilder.establish();
            } catch (Exception ignored) { }
        }

        return vpnFd;
    }

    // commands from the openvpn process
    public void addDnsServer(String address) { dnsServers.add(address); }
    /**
     * Only the first search domain is kept until establishVpn or tearDown resets it.
     */
    public void setSearchDomain(String domain) { if (searchDomain == null) searchDomain = domain; }
    public void addRoute(String address, String netMask) {
        synchronized (this) {
            Subnet route = new Subnet(address, netMask);
            routes.add(route);
        }
    }
    public void addExtraRoute(String route) { extraRoutes.add(route); }
    public void setIpConfig(String address, String netMask, int mtu, String mode) {
        // Stores the local address with the prefix length Subnet derives from netMask, plus the
        // MTU. When that prefix is 32 and netMask is non-empty, netMask and the local address are
        // compared as numbers. A difference of exactly 1 sets the prefix to 30 in net30 mode and
        // 31 otherwise.
        localAddress = new Subnet(address, netMask);
        this.mtu = mtu;

        if (localAddress.prefixLength == 32 && !netMask.equals("")) {
            // a peer address next to the local one narrows the prefix
            long netMaskAsInt = Subnet.addressToLong(netMask);
            long newNetMaskAsInt = localAddress.asLong();
            // Math.abs counts the neighbour whether it sits just above or just below the local
            // address.
            long cidrPrefix = Math.abs(netMaskAsInt - newNetMaskAsInt);

            if (cidrPrefix == 1) {
                if (mode.equals("net30"))
                    localAddress.prefixLength = 30;
                else
                    localAddress.prefixLength = 31;
            }
        }
    }
    public void setLocalCidr(String cidr) { localCidr = cidr; }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // This may be a second tearDown after shutdown or a port 9 event, which tearDown
        // tolerates. The event is posted only when shutdown did not request the stop.
        tearDown();
        if (!stopRequested)
            EventBus.getDefault().post(new Endpoint(4));

    }

    @Override
    public void onRevoke() {
        // tearDown and the event run before super.onRevoke, which stops the service.
        tearDown();
        EventBus.getDefault().post(new Endpoint(4));
        super.onRevoke();
    }

    private void logError(String error) {
    }

    /**
     * After the skipped first broadcast, each change calls getOrCreateTimer, which does nothing
     * while a timer exists, so repeated changes within the delay do not push the check back.
     */
    public class NetworkSateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // connectivity state changed:
            // start the timer to allow it to stabilize.
            if (!receiverInitialized) {
                receiverInitialized = true;
            } else {
                getOrCreateTimer();
            }
        }
    }

    private Timer getOrCreateTimer() {
        if (connectivityTimer == null) {
            connectivityTimer = new Timer();
            // 6 seconds before API 21, 3 minutes from API 21 on
            int timeOut = Build.VERSION.SDK_INT < 21 ? 6000 : 180000;
            // Delay first, then a 10000 ms period. ConnectivityCheckTask cancels this timer and
            // clears the field on its first run, so the next change schedules a new one.
            connectivityTimer.schedule(new ConnectivityCheckTask(this), timeOut, 10000);
        }
        return connectivityTimer;
    }

    /**
     * Delivered on the main thread, so registerReceiver and tearDown run there; events with any
     * other port are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Endpoint endpoint) {
        switch (endpoint.port) {
            case 2:
                registerReceiver(networkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
                break;
            case 9:
                tearDown();
                break;
        }
    }
}
