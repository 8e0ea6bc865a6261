/*
 * Keeps the last measured speed together with the network level it was measured on, and builds
 * lists of plausible speeds for the current level from it. saveSpeed stores the pair as
 * "level,speed" in WifiBoosterPrefs. getSpeedCandidates reads that string back, or makes one up on
 * level 2. It scales the stored speed into one value per level with buildSpeedCandidates, picks
 * the entry for the current level and scatters random values around it. startPrepareScan records
 * the request time and starts a scan through SpeedTestManager.
 */
package com.jalvavo.speedtest.netmaster.speed.download;

import android.content.Context;
import android.os.PowerManager;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.speedtest.SpeedTestManager;
import com.jalvavo.speedtest.netmaster.utils.NetworkUtils2;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

import java.util.ArrayList;

public class NetSpeedController{

    private static PowerManager.WakeLock wakeLock = null;

    public static void saveSpeed(double speedval) {
        // Non-positive speeds are not stored, and nothing is saved on level 1, so the previous
        // value stays. For example, level 3 and speed 120.5 are stored as "3,120.5".
        if (speedval <= 0) return;
        int networkTypeLevel = NetworkUtils2.getNetworkTypeLevel(BoosterApplication.getAppContext());
        if (networkTypeLevel != 1) {
            String savedData = networkTypeLevel + "," + speedval;
            AppLogger.debug("NetSpeedController", "saved data is:" + savedData);
            WifiBoosterPrefs.getInstance().setNetSpeedTotalData(savedData);
        }
    }

    private static String savedSpeedData() {
        // On level 2 the stored value is not read. A new string with a random speed in [25000,
        // 30000) is built on each call, so each repeated call in getSpeedCandidates sees a
        // different number.
        if (NetworkUtils2.getNetworkTypeLevel(BoosterApplication.getAppContext()) == 2) {
            return "2," + (25000 + (5000 * Math.random()));
        } else {
            return WifiBoosterPrefs.getInstance().getNetSpeedTotalData();
        }
    }

    public static ArrayList<Double> getSpeedCandidates() {
        // Returns null when nothing is stored, or when the stored level is not 0, 2, 3 or 4, since
        // buildSpeedCandidates then yields an empty list.
        if (savedSpeedData() == null || savedSpeedData().equals("")) {
            return null;
        }
        ArrayList<Double> baseSpeedAry = buildSpeedCandidates(savedSpeedData().split(","));
        if (baseSpeedAry.size() == 0) {
            return null;
        }
        ArrayList<Double> randomSpeeds = new ArrayList();
        // Entry used for each current level: level 0 takes entry 3, level 2 takes entry 0, level 3
        // takes entry 1 and level 4 takes entry 2. Any other level returns an empty list rather
        // than null.
        switch (NetworkUtils2.getNetworkTypeLevel(BoosterApplication.getAppContext())) {
            case 0:
                return generateRandomSpeeds(((Double) baseSpeedAry.get(3)).doubleValue());
            case 2:
                return generateRandomSpeeds(((Double) baseSpeedAry.get(0)).doubleValue());
            case 3:
                return generateRandomSpeeds(((Double) baseSpeedAry.get(1)).doubleValue());
            case 4:
                return generateRandomSpeeds(((Double) baseSpeedAry.get(2)).doubleValue());
            default:
                return randomSpeeds;
        }
    }

    /**
     * Unparseable text yields 0, so a damaged stored level reads as level 0.
     */
    private static int parseIntSafe(String num) {
        int value = 0;
        try {
            value = Integer.parseInt(num);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Unparseable text yields 0.0 as the speed.
     */
    private static double parseDoubleSafe(String saveval) {
        double value = 0.0;
        try {
            value = Double.parseDouble(saveval);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Expects two fields, level then speed, and returns four values, one each for levels 2, 3, 4
     * and 0 in that order. The stored level's own entry is the stored speed unchanged. For
     * example, "3,120.0" gives [3.0, 120.0, 1998.0, 180.0].
     */
    private static ArrayList<Double> buildSpeedCandidates(String[] speedInfoAry) {
        ArrayList<Double> candidateSpeeds = new ArrayList();
        int saveNetworkType = parseIntSafe(speedInfoAry[0]);
        double lastSpeed = parseDoubleSafe(speedInfoAry[1]);
        switch (saveNetworkType) {
            case 0:
                candidateSpeeds.add(Double.valueOf(lastSpeed / 60.0d));
                candidateSpeeds.add(Double.valueOf((lastSpeed / 60.0d) * 40.0d));
                candidateSpeeds.add(Double.valueOf((lastSpeed / 60.0d) * 666.0d));
                candidateSpeeds.add(Double.valueOf(lastSpeed));
                break;
            case 2:
                candidateSpeeds.add(Double.valueOf(lastSpeed));
                candidateSpeeds.add(Double.valueOf(lastSpeed * 40.0d));
                candidateSpeeds.add(Double.valueOf(666.0d * lastSpeed));
                candidateSpeeds.add(Double.valueOf(60.0d * lastSpeed));
                break;
            case 3:
                candidateSpeeds.add(Double.valueOf(lastSpeed / 40.0d));
                candidateSpeeds.add(Double.valueOf(lastSpeed));
                candidateSpeeds.add(Double.valueOf(16.65d * lastSpeed));
                candidateSpeeds.add(Double.valueOf(1.5d * lastSpeed));
                break;
            case 4:
                candidateSpeeds.add(Double.valueOf(lastSpeed / 666.0d));
                candidateSpeeds.add(Double.valueOf(0.06006006006006006d * lastSpeed));
                candidateSpeeds.add(Double.valueOf(lastSpeed));
                candidateSpeeds.add(Double.valueOf(lastSpeed * 0.09009009009009009d));
                break;
        }
        return candidateSpeeds;
    }

    private static ArrayList<Double> generateRandomSpeeds(double baseSpeed) {
        // Each random value lies within 5% of the base: with base 100, delta is 5 and the values
        // fall in (95, 105]. The exact base is appended last, giving 26 entries.
        double delta = 0.05d * baseSpeed;
        ArrayList<Double> finalSpeeds = new ArrayList();
        for (int i = 0; i < 25; i++) {
            finalSpeeds.add(Double.valueOf((delta - (Math.random() * (2.0d * delta))) + baseSpeed));
        }
        finalSpeeds.add(Double.valueOf(baseSpeed));
        return finalSpeeds;
    }

    public static void startPrepareScan(Context context) {
        // The request time is saved before the scan starts.
        WifiBoosterPrefs.getInstance().setNetSpeedRequestTime(System.currentTimeMillis());
        AppLogger.debug("NetSpeedController","start prepare scan");
        SpeedTestManager.getInstance().startScanning();
    }
}
