package com.jalvavo.speedtest.netmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the device's part for the start command and the tests: launches the manifest's launcher
 * activity, starts each activity the app starts, returns to the one below when an activity
 * finishes, taps views and types text by id name, lists the visible texts and takes screenshots.
 */
public class Device {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();
    /** The request codes of the activities started for a result. */
    private final java.util.Map<ActivityController<? extends Activity>, Integer> requestCodes = new java.util.HashMap<>();
    /** The app's services that were started, by class: created once, then given each start. */
    private final java.util.Map<String, android.app.Service> services = new java.util.HashMap<>();
    /** Intents the app started that no activity of its own answers (browser, settings, store). */
    public final List<Intent> external = new ArrayList<>();
    /** The keys of the seeded Wi-Fi networks that have one (seed key wifi.scan[].password). */
    private static final java.util.Map<String, String> passwords = new java.util.HashMap<>();
    private android.util.Pair<Integer, Boolean> lastEnabled;
    /** Whether the user allows the app's usage access when it opens that screen (seed key "usage_access"). */
    private static boolean usageAccess;

    /** Permissions the user allows when the app asks (seed key "allow"). */
    public static final java.util.Set<String> allowed = new java.util.HashSet<>();
    private final java.util.Set<Object> answered = new java.util.HashSet<>();
    /** True after the Home key until the app starts an activity again: only overlay windows show. */
    private static boolean atHome;

    /**
     * The device's traffic counters (use with @Config(shadows = Device.Traffic.class)): once any app
     * has a seeded "rxPerSecond", every uid has counters, growing at its rate with the wall clock,
     * the clock the app times its speeds with.
     */
    @Implements(TrafficStats.class)
    public static class Traffic extends ShadowTrafficStats {
        static final java.util.Map<Integer, Long> rates = new java.util.HashMap<>();
        static long since;

        @Implementation
        protected static long getUidRxBytes(int uid) {
            return rates.isEmpty() ? TrafficStats.UNSUPPORTED
                    : rates.getOrDefault(uid, 0L) * (System.currentTimeMillis() - since) / 1000;
        }

        @Implementation
        protected static long getUidTxBytes(int uid) {
            return rates.isEmpty() ? TrafficStats.UNSUPPORTED : 0;
        }

        @Implementation
        protected static long getTotalRxBytes() {
            long total = 0;
            for (long rate : rates.values()) {
                total += rate * (System.currentTimeMillis() - since) / 1000;
            }
            return total;
        }
    }

    /**
     * The Bluetooth adapter (registered in robolectric.properties): when the app turns it on or off,
     * the device broadcasts ACTION_STATE_CHANGED with the new and the previous state, as the system
     * does.
     */
    @Implements(android.bluetooth.BluetoothAdapter.class)
    public static class Bluetooth extends ShadowBluetoothAdapter {

        @Override
        @Implementation
        protected boolean enable() {
            int previous = getState();
            super.enable();
            announce(previous);
            return true;
        }

        @Override
        @Implementation
        protected boolean disable() {
            int previous = getState();
            super.disable();
            announce(previous);
            return true;
        }

        private void announce(int previous) {
            if (previous == getState()) {
                return;
            }
            Intent changed = new Intent(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED);
            changed.putExtra(android.bluetooth.BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous);
            changed.putExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE, getState());
            RuntimeEnvironment.getApplication().sendBroadcast(changed);
        }
    }

    /**
     * Seeds the device state the jobs read from a JSON file (see stubs/device.json): "wifi" (enabled,
     * the networks a scan finds, the saved ones, the connected one and the hotspot's configuration),
     * "apps" (installed apps, which of them run, "rxPerSecond": the bytes each receives a second,
     * "mobile_mb": the mobile data each used on the last days, "memoryKb": the memory a running
     * app's process uses), "cell" (the registered LTE cell's dBm), "allow" (the permissions the user
     * allows when the app asks for them; the others are denied), "usage_access" (the user allows it
     * on the system's screen), "vpn_consent" (the user allowed the app's VPN before), "memory"
     * (totalMb, availMb of RAM), "camera" (flash: a back camera "0" with a torch) and "bluetooth"
     * (enabled).
     */
    public static void seed(String path) throws Exception {
        JSONObject device = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        seedWifi(device.optJSONObject("wifi"));
        seedApps(device.optJSONArray("apps"));
        if (device.optBoolean("vpn_consent")) {
            // the user allowed the app's VPN before: VpnService.prepare asks for no consent
            org.robolectric.shadows.ShadowVpnService.setPrepareResult(null);
        }
        seedCell(device.optJSONObject("cell"));
        JSONArray allow = device.optJSONArray("allow");
        for (int i = 0; allow != null && i < allow.length(); i++) {
            allowed.add(allow.getString(i));
        }
        seedMemory(device.optJSONObject("memory"));
        seedCamera(device.optJSONObject("camera"));
        JSONObject bluetooth = device.optJSONObject("bluetooth");
        if (bluetooth != null) {
            boolean on = bluetooth.optBoolean("enabled");
            shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setState(
                    on ? android.bluetooth.BluetoothAdapter.STATE_ON : android.bluetooth.BluetoothAdapter.STATE_OFF);
            shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        }
        // a fresh install has no usage access; the user allows it on the system's screen when
        // "usage_access" is true
        usageAccess = device.optBoolean("usage_access");
        usageMode(android.app.AppOpsManager.MODE_DEFAULT);
    }

    private static void usageMode(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((android.app.AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    private static void seedCell(JSONObject cell) {
        if (cell == null) {
            return;
        }
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setAllCellInfo(java.util.Collections.singletonList(CellInfoLteBuilder.newBuilder()
                .setRegistered(true)
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(cell.optInt("dbm")).build())
                .build()));
    }

    private static void seedCamera(JSONObject camera) {
        if (camera == null || !camera.optBoolean("flash")) {
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA_FLASH, true);
        android.hardware.camera2.CameraManager cameraManager =
                (android.hardware.camera2.CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics());
    }

    private static void seedMemory(JSONObject memory) {
        if (memory == null) {
            return;
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = memory.optLong("totalMb") * 1024 * 1024;
        info.availMem = memory.optLong("availMb") * 1024 * 1024;
        ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setMemoryInfo(info);
    }

    private static void seedWifi(JSONObject wifi) throws Exception {
        if (wifi == null) {
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(wifi.optBoolean("enabled", true));
        List<ScanResult> results = new ArrayList<>();
        JSONArray scan = wifi.optJSONArray("scan");
        for (int i = 0; scan != null && i < scan.length(); i++) {
            JSONObject network = scan.getJSONObject(i);
            ScanResult result = new ScanResult();
            result.SSID = network.getString("ssid");
            result.BSSID = network.optString("bssid", String.format("02:00:00:00:00:%02x", i));
            result.capabilities = network.optString("capabilities", "[ESS]");
            result.level = network.optInt("level", -60);
            result.frequency = network.optInt("frequency", 2437);
            if (network.has("password")) {
                passwords.put(result.SSID, network.getString("password"));
            }
            results.add(result);
        }
        shadowOf(wifiManager).setScanResults(results);
        JSONArray saved = wifi.optJSONArray("saved");
        for (int i = 0; saved != null && i < saved.length(); i++) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = "\"" + saved.getJSONObject(i).getString("ssid") + "\"";
            config.allowedKeyManagement.set(saved.getJSONObject(i).optBoolean("open")
                    ? WifiConfiguration.KeyMgmt.NONE : WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiManager.addNetwork(config);
        }
        JSONObject hotspot = wifi.optJSONObject("hotspot");
        if (hotspot != null) {
            WifiConfiguration config = new WifiConfiguration();
            config.SSID = hotspot.getString("ssid");
            config.preSharedKey = hotspot.optString("password", null);
            wifiManager.setWifiApConfiguration(config);
        }
        join(wifi.optString("connected", ""));
    }

    /**
     * Makes the device connected to this scanned network, or disconnected for "", as after a join
     * or a failed one (Robolectric's reconnect() alone marks any enabled network connected).
     */
    private static NetworkInfo join(String connected) {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean joined = !connected.isEmpty();
        WifiInfo info = ShadowWifiInfo.newInstance();
        if (joined) {
            shadowOf(info).setSSID(connected);
            for (ScanResult result : wifiManager.getScanResults()) {
                if (result.SSID.equals(connected)) {
                    shadowOf(info).setBSSID(result.BSSID);
                    shadowOf(info).setRssi(result.level);
                    shadowOf(info).setFrequency(result.frequency);
                }
            }
            for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
                if (config.SSID.equals("\"" + connected + "\"")) {
                    shadowOf(info).setNetworkId(config.networkId);
                }
            }
            shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        }
        shadowOf(wifiManager).setConnectionInfo(info);
        NetworkInfo network = ShadowNetworkInfo.newInstance(joined ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                joined ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        org.robolectric.util.ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(joined ? network : null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
        return network;
    }

    /**
     * Answers the network the app last enabled, as the access point would: a saved or open network,
     * or one whose key matches the seeded "password" (or that has none seeded), is joined and the
     * connection broadcast; another key gets the authentication error.
     */
    private void answerWifi() {
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        android.util.Pair<Integer, Boolean> enabled = shadowOf(wifiManager).getLastEnabledNetwork();
        if (enabled == null || enabled == lastEnabled) {
            return;
        }
        lastEnabled = enabled;
        WifiConfiguration config = shadowOf(wifiManager).getWifiConfiguration(enabled.first);
        String ssid = config.SSID.replace("\"", "");
        String key = config.preSharedKey != null ? config.preSharedKey : config.wepKeys[0];
        String password = passwords.get(ssid);
        if (key != null && password != null && !key.equals("\"" + password + "\"")) {
            join("");
            Intent error = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            error.putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED);
            error.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
            app.sendBroadcast(error);
            return;
        }
        Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        joined.putExtra(WifiManager.EXTRA_NETWORK_INFO, join(ssid));
        app.sendBroadcast(joined);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Makes the active network a mobile one of this TelephonyManager.NETWORK_TYPE_* kind. */
    public static void connectMobile(int subtype) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, subtype, true, NetworkInfo.State.CONNECTED));
    }

    private static void seedApps(JSONArray apps) throws Exception {
        if (apps == null) {
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject entry = apps.getJSONObject(i);
            String name = entry.getString("package");
            PackageInfo packageInfo = new PackageInfo();
            packageInfo.packageName = name;
            packageInfo.versionName = entry.optString("version", "1.0");
            packageInfo.firstInstallTime = entry.optLong("installed", 1_600_000_000_000L);
            packageInfo.applicationInfo = new ApplicationInfo();
            packageInfo.applicationInfo.packageName = name;
            packageInfo.applicationInfo.nonLocalizedLabel = entry.optString("label", name);
            packageInfo.applicationInfo.uid = 10_100 + i;
            packageInfo.applicationInfo.flags = entry.optBoolean("system") ? ApplicationInfo.FLAG_SYSTEM : 0;
            if (entry.has("rxPerSecond")) {
                Traffic.rates.put(packageInfo.applicationInfo.uid, entry.getLong("rxPerSecond"));
                Traffic.since = System.currentTimeMillis();
            }
            shadowOf(app.getPackageManager()).installPackage(packageInfo);
            JSONArray mobile = entry.optJSONArray("mobile_mb");
            long[] megabytes = new long[mobile == null ? 0 : mobile.length()];
            for (int day = 0; day < megabytes.length; day++) {
                megabytes[day] = mobile.getLong(day);
            }
            ShadowNetworkStatsManager.seed(packageInfo.applicationInfo.uid, megabytes);
            ComponentName launcher = new ComponentName(name, name + ".MainActivity");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
            if (entry.optBoolean("running")) {
                int pid = 2_000 + i;
                ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
                service.service = new ComponentName(name, name + ".SyncService");
                service.pid = pid;
                service.uid = packageInfo.applicationInfo.uid;
                service.process = name;
                services.add(service);
                ActivityManager.RunningAppProcessInfo process =
                        new ActivityManager.RunningAppProcessInfo(name, pid, new String[]{name});
                process.uid = service.uid;
                process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
                processes.add(process);
                ProcessMemory.memory.put(pid, entry.optInt("memoryKb"));
            }
        }
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setServices(services);
        shadowOf(activityManager).setProcesses(processes);
    }

    /**
     * Drops the app's singletons, which outlive a test's Application in Robolectric's sandbox: call it
     * before each test that reaches them.
     */
    public static void reset() throws Exception {
        String[] singletons = {
                "com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs",
                "com.jalvavo.speedtest.netmaster.adlibary.AdManager",
                "com.jalvavo.speedtest.netmaster.utils.WifiUtils",
                "com.jalvavo.speedtest.netmaster.utils.AppPrefs",
                "com.jalvavo.speedtest.netmaster.sqlite.AppDatabase",
                "com.jalvavo.speedtest.netmaster.sqlite.DatabaseHelper",
                "com.jalvavo.speedtest.netmaster.utils.WifiApManager",
                "com.jalvavo.speedtest.netmaster.speedtest.SpeedTestManager",
                "com.jalvavo.speedtest.netmaster.vpn.VpnConnectManager",
                "com.valdetor.lib.VpnController",
                "com.valdetor.lib.server.ServerManager",
                "com.valdetor.lib.server.ServerListStore",
                "com.valdetor.lib.logs.LogStore",
                "com.valdetor.lib.utils.PreferenceStore",
                "com.valdetor.lib.utils.VpnAnalytics",
                "com.valdetor.lib.utils.SessionTimer",
                "com.valdetor.lib.openvpn.VpnCredentials",
                "com.valdetor.lib.openvpn.OpenVpnService",
                "com.valdetor.lib.app.AppInfo",
                "com.ultralad.ads.config.AdConfigProvider",
        };
        passwords.clear();
        allowed.clear();
        Traffic.rates.clear();
        atHome = false;
        for (String name : singletons) {
            java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Other static state: the event bus the VPN parts register on, the VPN session state, the profiles,
        // the cloud receivers each BoosterService registers.
        Object[][] fields = {
                {"org.greenrobot.eventbus.EventBus", "defaultInstance", null},
                {"com.jalvavo.speedtest.netmaster.cloud.receiver.ReceiverRegistry", "listeners", new ArrayList<>()},
                {"com.jalvavo.speedtest.netmaster.vpn.VpnSession", "state", 0},
                {"com.valdetor.lib.server.VpnProfile", "profiles", new java.util.HashMap<>()},
        };
        for (Object[] entry : fields) {
            java.lang.reflect.Field field = Class.forName((String) entry[0]).getDeclaredField((String) entry[1]);
            field.setAccessible(true);
            field.set(null, entry[2]);
        }
        ProcessMemory.memory.clear();
        ProcessMemory.killed.clear();
    }

    /**
     * ActivityManager with the seeded apps' memory (getProcessMemoryInfo, which Robolectric answers
     * with null) and every package killBackgroundProcesses was called for, in order; a killed app
     * stops running. Registered in robolectric.properties.
     */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        static final java.util.Map<Integer, Integer> memory = new java.util.HashMap<>();
        public static final List<String> killed = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPrivateDirty = memory.getOrDefault(pids[i], 0);
            }
            return infos;
        }

        @Override
        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            super.killBackgroundProcesses(packageName);
            killed.add(packageName);
            List<ActivityManager.RunningServiceInfo> services = new ArrayList<>(getRunningServices(Integer.MAX_VALUE));
            services.removeIf(service -> service.service.getPackageName().equals(packageName));
            setServices(services);
            List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(getRunningAppProcesses());
            processes.removeIf(process -> process.processName.split(":")[0].equals(packageName));
            setProcesses(processes);
        }
    }

    /**
     * Starts the app from its launcher entry, as the home screen does. With native graphics the
     * windows draw their frames as on a device, so layout animations (started by a draw) run too.
     */
    public static Device launch() {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            ShadowView.setUseRealDrawTraversals(true);
        }
        Device device = new Device();
        Intent intent = device.app.getPackageManager().getLaunchIntentForPackage(device.app.getPackageName());
        device.start(intent);
        return device;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper for the given time, following the activities the app starts and finishes. */
    public Device settle(long millis) {
        long step = 50;
        for (long done = 0; done <= millis; done += step) {
            ShadowLooper.idleMainLooper(step, java.util.concurrent.TimeUnit.MILLISECONDS);
            follow();
        }
        return this;
    }

    /**
     * Like settle, but in step with the wall clock: the app's own threads (downloads, timers) and
     * the local server's answers take real time, which settle alone does not let pass.
     */
    public Device pass(long millis) throws InterruptedException {
        long start = System.currentTimeMillis();
        for (long done = 0; done < millis; done += 50) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            follow();
            Thread.sleep(Math.max(0, start + done + 50 - System.currentTimeMillis()));
        }
        return this;
    }

    /** Passes wall-clock time until the condition holds, at most 20 s; says whether it held. */
    public boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            pass(100);
        }
        return condition.getAsBoolean();
    }

    /** Taps the visible view with this id name (in the showing dialog first). */
    public Device tap(String idName) {
        View view = find(idName);
        if (view == null) {
            throw new IllegalArgumentException("no visible view '" + idName + "' on " + current());
        }
        view.performClick();
        return settle(300);
    }

    /**
     * Taps, or with hold long-presses, the visible view showing this text, or the nearest parent
     * that takes the tap (a list row).
     */
    public Device tapText(String text, boolean hold) {
        frame();
        for (View root : roots()) {
            List<View> shown = new ArrayList<>();
            findText(root, text, shown);
            for (View view : shown) {
                while (view != null && !(hold ? view.isLongClickable() : view.isClickable())) {
                    view = view.getParent() instanceof View ? (View) view.getParent() : null;
                }
                if (view != null) {
                    if (hold) {
                        view.performLongClick();
                    } else {
                        view.performClick();
                    }
                    return settle(300);
                }
            }
        }
        throw new IllegalArgumentException("no visible text '" + text + "' to tap on " + current());
    }

    /**
     * Draws the screen once, as the next frame would: scrolls that advance while drawing (a pager
     * moving to the chosen tab) reach their place, which screenshot() also does.
     */
    public Device frame() {
        View decor = current().getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888)));
        return this;
    }

    private static void findText(View view, String text, List<View> shown) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            shown.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            findText(((ViewGroup) view).getChildAt(i), text, shown);
        }
    }

    /** Types text into the view with this id name. */
    public Device type(String idName, String text) {
        View view = find(idName);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("no text field '" + idName + "' on " + current());
        }
        ((EditText) view).setText(text);
        return settle(100);
    }

    /** Sends a broadcast as the system does (e.g. android.intent.action.SCREEN_ON). */
    public Device broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        return settle(300);
    }

    /** Presses the keyboard's action key (search, go, done) in the text field with this id name. */
    public Device enter(String idName) {
        View view = find(idName);
        if (!(view instanceof EditText)) {
            throw new IllegalArgumentException("no text field '" + idName + "' on " + current());
        }
        int action = ((EditText) view).getImeOptions() & EditorInfo.IME_MASK_ACTION;
        ((EditText) view).onEditorAction(action == 0 ? EditorInfo.IME_ACTION_DONE : action);
        return settle(300);
    }

    public Device back() {
        current().onBackPressed();
        return settle(300);
    }

    /** Presses the Home key: the app's activity stops and only overlay windows stay on screen. */
    public Device home() {
        stop(stack.get(stack.size() - 1));
        atHome = true;
        return settle(300);
    }

    /** Taps the item with this id name in the activity's options (toolbar overflow) menu. */
    public Device menu(String idName) {
        shadowOf(current()).clickMenuItem(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
        return settle(300);
    }

    /** Drags a finger from the middle of the visible view with this id name by (dx, dy) pixels. */
    public Device swipe(String idName, int dx, int dy) {
        View view = find(idName);
        if (view == null) {
            throw new IllegalArgumentException("no visible view '" + idName + "' on " + current());
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int[] window = origin(view.getRootView());
        float x = window[0] + at[0] + view.getWidth() / 2f;
        float y = window[1] + at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(view.getRootView(), down, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10; i++) {
            touch(view.getRootView(), down, down + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f);
        }
        touch(view.getRootView(), down, down + 220, MotionEvent.ACTION_UP, x + dx, y + dy);
        // a second of frames: views that settle as they redraw (drag helpers, scrollers) move on
        View root = view.getRootView();
        Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 20; i++) {
            root.draw(frame);
            settle(0);
        }
        return this;
    }

    /** Sends a touch at screen point (x, y) into the window of this root view, wherever that window lies. */
    private static void touch(View root, long down, long time, int action, float x, float y) {
        int[] window = origin(root);
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        event.offsetLocation(-window[0], -window[1]);
        root.dispatchTouchEvent(event);
    }

    /** Where the window of this root view lies on the screen: its x, y, kept on the screen as the window manager does. */
    private static int[] origin(View root) {
        WindowManager.LayoutParams window = (WindowManager.LayoutParams) root.getLayoutParams();
        android.util.DisplayMetrics screen = root.getResources().getDisplayMetrics();
        return new int[]{Math.max(0, Math.min(window.x, screen.widthPixels - root.getWidth())),
                Math.max(0, Math.min(window.y, screen.heightPixels - root.getHeight()))};
    }

    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("no id named '" + idName + "'");
        }
        for (View root : roots()) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** The texts of the visible screen: the showing dialog's first, then the activity's. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            collect(root, texts);
        }
        return texts;
    }

    /** Saves the visible screen (and a showing dialog over it) as a PNG file. */
    public void screenshot(File file) throws IOException {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (!atHome) {
            decor.draw(canvas);
        }
        for (View overlay : overlays()) {
            int[] window = origin(overlay);
            canvas.save();
            canvas.translate(window[0], window[1]);
            overlay.draw(canvas);
            canvas.restore();
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!atHome && dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.translate((bitmap.getWidth() - dialogView.getWidth()) / 2f,
                    (bitmap.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!atHome && dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (!atHome && current() != null) {
            roots.add(current().getWindow().getDecorView());
        }
        roots.addAll(overlays());
        return roots;
    }

    /** The visible windows the app added over other apps (TYPE_APPLICATION_OVERLAY). */
    private List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.isShown() && ((WindowManager.LayoutParams) view.getLayoutParams()).type
                    == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private void follow() {
        answerPermissions();
        answerWifi();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            startService(next);
        }
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult = current() == null ? null
                    : shadowOf(current()).getNextStartedActivityForResult();
            Activity caller = current();
            start(next);
            if (forResult != null && forResult.intent == next && forResult.requestCode >= 0 && current() != caller) {
                requestCodes.put(stack.get(stack.size() - 1), forResult.requestCode);
            }
        }
        boolean topGone = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                topGone |= i == stack.size() - 1;
                ActivityController<? extends Activity> gone = stack.remove(i);
                close(gone);
                Integer requestCode = requestCodes.remove(gone);
                if (requestCode != null && i > 0) {
                    shadowOf(stack.get(i - 1).get()).callOnActivityResult(requestCode,
                            shadowOf(gone.get()).getResultCode(), shadowOf(gone.get()).getResultIntent());
                }
            }
        }
        if (topGone && !stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            stopped.remove(top);
            top.restart().resume();
        }
    }

    /** Answers the top activity's permission request as the user would, from the seeded "allow" list. */
    private void answerPermissions() {
        Activity top = current();
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (request == null || !answered.add(request)) {
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            String permission = request.requestedPermissions[i];
            if (allowed.contains(permission)) {
                shadowOf(app).grantPermissions(permission);
            }
            results[i] = allowed.contains(permission) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void stop(ActivityController<? extends Activity> controller) {
        if (stopped.add(controller)) {
            controller.pause().stop();
        }
    }

    private void close(ActivityController<? extends Activity> controller) {
        stop(controller);
        stopped.remove(controller);
        controller.destroy();
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return;
        }
        atHome = false;
        ComponentName component = intent.getComponent();
        if (component == null) {
            ActivityInfo info = intent.resolveActivityInfo(app.getPackageManager(), 0);
            component = info == null ? null : new ComponentName(info.packageName, info.name);
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            external.add(intent);
            if (usageAccess && component != null && component.getClassName().endsWith("$UsageAccessSettingsActivity")) {
                // the system screen covers the app while the user allows the usage access there
                stop(stack.get(stack.size() - 1));
                usageMode(android.app.AppOpsManager.MODE_ALLOWED);
            }
            return;
        }
        Class<? extends Activity> type;
        try {
            type = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            external.add(intent);
            return;
        }
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> below = stack.get(i);
            boolean sameClass = below.get().getClass() == type;
            boolean singleTop = sameClass && (i == stack.size() - 1
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    || launchMode(type) == ActivityInfo.LAUNCH_SINGLE_TASK);
            if (singleTop && !clearTask) {
                while (stack.size() - 1 > i) {
                    close(stack.remove(stack.size() - 1));
                }
                boolean wasStopped = stopped.remove(below);
                if (wasStopped) {
                    below.newIntent(intent).restart().resume();
                } else {
                    below.pause().newIntent(intent).resume();
                }
                return;
            }
        }
        if (!stack.isEmpty()) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (clearTask) {
                while (!stack.isEmpty()) {
                    close(stack.remove(stack.size() - 1));
                }
            } else {
                stop(top);
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        controller.setup();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return;
        }
        android.app.Service service = services.get(component.getClassName());
        try {
            if (service == null) {
                service = Robolectric.buildService((Class<? extends android.app.Service>)
                        Class.forName(component.getClassName()), intent).create().get();
                services.put(component.getClassName(), service);
            }
        } catch (ClassNotFoundException e) {
            return;
        }
        service.onStartCommand(intent, 0, services.size());
    }

    private int launchMode(Class<?> type) {
        try {
            return app.getPackageManager().getActivityInfo(new ComponentName(app, type), 0).launchMode;
        } catch (Exception e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }
}
