/*
 * Runs one management session with an OpenVPN process over a local socket. run waits for the
 * process to connect, turns on state and byte-count notifications, then reads lines; each line's
 * ancillary fds are queued, and processLine sends '>' notifications to handlers. The handlers
 * answer requests, fill OpenVpnStats, call OpenVpnService and post Endpoint events on the
 * EventBus. close or interrupt ends the session, and postEnd lets only one end event through.
 */
package com.valdetor.lib.openvpn;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.system.Os;

import com.valdetor.lib.utils.Endpoint;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Speaks OpenVPN's management interface. The config names the service's socket with
 * management-client, so the OpenVPN process connects to it; its requests (tun setup, routes, DNS,
 * credentials, fds to protect) go to OpenVpnService, and its states are posted as Endpoint codes.
 */
public class ManagementThread extends Thread {

    private final LocalServerSocket serverSocket;
    private final OpenVpnService service;
    private LocalSocket socket = null;
    OutputStream out = null;
    /**
     * Fds arrive as ancillary data along with the lines and are kept in arrival order until a
     * PROTECTFD request takes the oldest.
     */
    private final LinkedList<FileDescriptor> receivedFds = new LinkedList<>();
    private volatile boolean closed = false;
    /**
     * Set once a failure or the end of the process was posted, so it is posted once.
     */
    private boolean ended = false;

    public ManagementThread(LocalServerSocket serverSocket, OpenVpnService service) {
        this.serverSocket = serverSocket;
        this.service = service;
        setName(ManagementThread.class.getSimpleName());
    }

    @Override
    public void run() {
        try {
            // Blocks until the OpenVPN process connects; close unblocks it by closing the server
            // socket, which makes this throw.
            socket = serverSocket.accept();
            // one OpenVPN process talks to one thread
            serverSocket.close();
            out = socket.getOutputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));

            // "state on" makes OpenVPN push STATE lines whenever its state changes, and "bytecount
            // 2" makes it push BYTECOUNT every 2 seconds.
            sendCommand("state on\n");
            sendCommand("bytecount 2\n");

            String line;
            // Ends on close, or when OpenVPN closes its side and readLine returns null.
            while (!closed && (line = in.readLine()) != null) {
                // The fds returned belong to the data just read, so they are queued before the
                // line is handled.
                FileDescriptor[] fds = socket.getAncillaryFileDescriptors();
                if (fds != null) Collections.addAll(receivedFds, fds);
                processLine(line.trim());
            }
        } catch (IOException e) {
            // the socket was closed
        }
    }

    /**
     * Closes the sockets; the thread ends without posting anything more.
     */
    public void close() {
        // Set first, so a line still being handled cannot post an end event.
        closed = true;
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (Exception ignored) {
        }
        try {
            if (socket != null) socket.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * The thread blocks on the socket, so an interrupt closes it too.
     */
    @Override
    public void interrupt() {
        close();
        super.interrupt();
    }

    final void processLine(String line) {
        // requests and notifications start with '>', answers to our commands are ignored
        if (!line.startsWith(">") || line.indexOf(':') < 0) return;
        // Example: ">HOLD:Waiting for hold release" gives command "HOLD" and argument "Waiting for
        // hold release".
        String command = line.substring(1, line.indexOf(':'));
        String argument = line.substring(line.indexOf(':') + 1);

        switch (command) {
            case "HOLD":
                // OpenVPN waits in its hold state until it is released.
                sendCommand("hold release\n");
                break;
            case "STATE":
                handleState(argument);
                break;
            case "BYTECOUNT":
                handleByteCount(argument);
                break;
            case "PASSWORD":
                handlePassword(argument);
                break;
            case "NEED-OK":
                handleNeedOk(argument);
                break;
            case "FATAL":
                postEnd(8, argument);
                break;
            default:
                break;
        }
    }

    // >STATE:time,NAME,description,local address,remote address,...
    private void handleState(String argument) {
        // The -1 limit keeps empty trailing fields, so a line with an empty description still
        // yields parts[2] as "".
        String[] parts = argument.split(",", -1);
        if (parts.length < 2) return;
        String name = parts[1];
        String description = parts.length > 2 ? parts[2] : "";
        OpenVpnStats.state = name;

        // States not listed here only update OpenVpnStats.state.
        switch (name) {
            case "WAIT":
                post(new Endpoint(11));
                break;
            case "AUTH":
                post(new Endpoint(12));
                break;
            case "GET_CONFIG":
            case "ASSIGN_IP":
            case "ADD_ROUTES":
                post(new Endpoint(13));
                break;
            case "CONNECTED":
                post(new Endpoint(2));
                break;
            case "EXITING":
                postEnd(4, description);
                break;
            default:
                break;
        }
    }

    // >BYTECOUNT:in,out (totals of this process)
    private void handleByteCount(String argument) {
        String[] parts = argument.split(",");
        if (parts.length < 2) return;
        // A malformed number stops the update at that field and leaves the previous value there.
        try {
            OpenVpnStats.inBytes = Long.parseLong(parts[0].trim());
            OpenVpnStats.outBytes = Long.parseLong(parts[1].trim());
        } catch (NumberFormatException ignored) {
        }
    }

    // >PASSWORD:Need 'Auth' username/password, or >PASSWORD:Verification Failed: 'Auth'
    private void handlePassword(String argument) {
        if (argument.startsWith("Verification Failed")) {
            postEnd(8, argument);
            return;
        }
        String needed = quoted(argument);
        // Only the 'Auth' request is answered; any other password request gets no reply.
        if (argument.startsWith("Need") && "Auth".equals(needed)) {
            VpnCredentials credentials = VpnCredentials.getInstance();
            // Both values go through escape, so quotes or backslashes in the credentials cannot
            // end the argument early.
            sendCommand(String.format(Locale.US, "username '%s' %s\n", needed, escape(credentials.getUsername())));
            sendCommand(String.format(Locale.US, "password '%s' %s\n", needed, escape(credentials.getPassword())));
        }
    }

    // >NEED-OK:Need 'NAME' confirmation MSG:extra
    private void handleNeedOk(String argument) {
        String needed = quoted(argument);
        int msg = argument.indexOf("MSG:");
        // Everything after "MSG:" is the request's data; without it, extra is "" and parts is a
        // single empty string.
        String extra = msg < 0 ? "" : argument.substring(msg + 4);
        String[] parts = extra.split(" ");
        String answer = "ok";

        switch (needed) {
            case "IFCONFIG":
                // address netmask-or-peer mtu topology
                service.setIpConfig(parts[0], parts[1], Integer.parseInt(parts[2]), parts[3]);
                break;
            case "IFCONFIG6":
                service.setLocalCidr(parts[0]);
                break;
            case "ROUTE":
                service.addRoute(parts[0], parts[1]);
                break;
            case "ROUTE6":
                service.addExtraRoute(parts[0]);
                break;
            case "DNSSERVER":
            case "DNS6SERVER":
                service.addDnsServer(extra);
                break;
            case "DNSDOMAIN":
                service.setSearchDomain(extra);
                break;
            case "PERSIST_TUN_ACTION":
                // Asks OpenVPN to open the new tun before closing the old one when it reconnects.
                answer = "OPEN_BEFORE_CLOSE";
                break;
            case "PROTECTFD":
                protectReceivedFd();
                break;
            case "OPENTUN":
                sendTun(needed);
                // sendTun sends its own answer, so the general answer below is skipped.
                return;
            default:
                break;
        }
        // Every other request, unlisted ones included, is confirmed with "ok" or with the answer
        // chosen above.
        sendCommand(String.format(Locale.US, "needok '%s' %s\n", needed, answer));
    }

    /**
     * Builds the tun interface and passes its fd along with the answer.
     */
    private void sendTun(String needed) {
        ParcelFileDescriptor tun = service.establishVpn();
        if (tun == null) {
            sendCommand(String.format(Locale.US, "needok '%s' cancel\n", needed));
            return;
        }
        try {
            // The fd is attached to the next write, so it travels with the needok answer; it is
            // cleared afterwards so later commands carry no fd.
            socket.setFileDescriptorsForSend(new FileDescriptor[]{tun.getFileDescriptor()});
            sendCommand(String.format(Locale.US, "needok '%s' ok\n", needed));
            socket.setFileDescriptorsForSend(null);
            // OpenVPN has its own copy now
            tun.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the socket OpenVPN sent from being routed into the tunnel.
     */
    private void protectReceivedFd() {
        // Takes the oldest queued fd; with none queued, nothing is protected, yet handleNeedOk
        // still confirms the request.
        FileDescriptor fd = receivedFds.pollFirst();
        if (fd == null) return;
        try {
            // The duplicate is protected and then closed; the received fd itself is closed on API
            // 21 and up, where Os.close exists.
            ParcelFileDescriptor copy = ParcelFileDescriptor.dup(fd);
            service.protect(copy.getFd());
            copy.close();
            if (Build.VERSION.SDK_INT >= 21) Os.close(fd);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, so whole commands never interleave on the stream; before a client connects,
     * out is null and commands are dropped.
     */
    final synchronized void sendCommand(String command) {
        if (out == null) return;
        try {
            out.write(command.getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void postEnd(int port, String reason) {
        // The first end event wins, and nothing is posted after close.
        if (ended || closed) return;
        ended = true;
        Endpoint endpoint = new Endpoint(port);
        // The reason travels in the endpoint's host field.
        endpoint.host = reason;
        post(endpoint);
    }

    private void post(Endpoint endpoint) {
        EventBus.getDefault().post(endpoint);
    }

    // the text between the first pair of single quotes
    private static String quoted(String text) {
        int start = text.indexOf('\'');
        // Example: "Need 'Auth' username/password" gives "Auth"; text without two quotes gives "".
        int end = start < 0 ? -1 : text.indexOf('\'', start + 1);
        return end < 0 ? "" : text.substring(start + 1, end);
    }

    // a double-quoted argument as the management interface parses it
    private static String escape(String value) {
        // Example: a"b\c becomes "a\"b\\c", including the surrounding quotes.
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
