/*
 * Turns the device's current signal into a dBm figure and a 0 to 100 percentage. readDbm tries
 * each registered cell through cellDbm, falls back to the connected Wi-Fi's RSSI and ends at
 * MIN_DBM, so every value it returns is negative. dbmToPercent maps such a value onto the gauge
 * range.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.jalvavo.speedtest.netmaster.log.AppLogger;

import java.util.List;

/**
 * Reads the signal strength in dBm: the registered cell (getAllCellInfo, API 17, needs location
 * permission, fine from API 29), else the connected Wi-Fi's RSSI, else MIN_DBM.
 */
public class SignalDbmReader {

    /** 0 %: GSM ASU 0. */
    public static final int MIN_DBM = -113;
    /** 100 %: GSM ASU 31. */
    public static final int MAX_DBM = -51;

    public static int readDbm(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getAllCellInfo may return null, and below API 17 it is not called at all; both cases
            // drop through to the Wi-Fi check.
            List<CellInfo> cells = (tm != null && Build.VERSION.SDK_INT >= 17) ? tm.getAllCellInfo() : null;
            if (cells != null) {
                for (CellInfo cell : cells) {
                    if (cell.isRegistered()) {
                        int dbm = cellDbm(cell);
                        // Only negative values count as readings; 0 from cellDbm, or the large
                        // unavailable marker some cells report, is passed over so the next
                        // registered cell is tried.
                        if (dbm < 0) {
                            return dbm;
                        }
                    }
                }
            }
        } catch (SecurityException e) {
            // A missing location grant skips only the cell step; the Wi-Fi fallback still runs.
            AppLogger.debug("signal", "no cell info: " + e.getMessage());
        }
        // WifiManager is fetched from the application context so the service is not tied to the
        // caller's activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && wifiManager.isWifiEnabled()) {
            WifiInfo info = wifiManager.getConnectionInfo();
            // A network id of -1 means no network is joined, and an RSSI of 0 or above is not a
            // valid reading; both fall through to MIN_DBM.
            if (info != null && info.getNetworkId() != -1 && info.getRssi() < 0) {
                return info.getRssi();
            }
        }
        return MIN_DBM;
    }

    /**
     * dBm of a cell, or 0 when the cell type is unknown or reports no value.
     */
    private static int cellDbm(CellInfo cell) {
        if (Build.VERSION.SDK_INT >= 30) {
            // From API 30 the base CellInfo exposes its signal strength, so every cell type is
            // covered without casts.
            return cell.getCellSignalStrength().getDbm();
        } else if (cell instanceof CellInfoLte) {
            return ((CellInfoLte) cell).getCellSignalStrength().getDbm();
        } else if (cell instanceof CellInfoGsm) {
            return ((CellInfoGsm) cell).getCellSignalStrength().getDbm();
        } else if (Build.VERSION.SDK_INT >= 18 && cell instanceof CellInfoWcdma) {
            return ((CellInfoWcdma) cell).getCellSignalStrength().getDbm();
        } else if (cell instanceof CellInfoCdma) {
            return ((CellInfoCdma) cell).getCellSignalStrength().getDbm();
        }
        // Any other cell type below API 30 gives 0, which readDbm treats as no reading.
        return 0;
    }

    /**
     * Linear from MIN_DBM (0) to MAX_DBM (100), clamped: -113 gives 0, -82 gives 50, -51 gives 100.
     */
    public static int dbmToPercent(int dBm) {
        // Integer division truncates toward zero before clamping: -100 gives 1300 / 62 = 20, and
        // -120 gives -700 / 62 = -11, which is clamped to 0.
        int percent = (dBm - MIN_DBM) * 100 / (MAX_DBM - MIN_DBM);
        return Math.max(0, Math.min(100, percent));
    }
}
