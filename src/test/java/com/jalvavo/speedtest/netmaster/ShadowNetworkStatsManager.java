package com.jalvavo.speedtest.netmaster;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.INetworkStatsService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the system's network statistics service, which Robolectric lacks: NetworkStatsManager's
 * summaries of mobile data come from the seeded use of each app (Device.seed, key apps[].mobile_mb:
 * MB a day, today first), the device's being the apps' sum.
 */
@Implements(NetworkStatsManager.class)
public class ShadowNetworkStatsManager {
    private static final Map<Integer, long[]> bytesByUid = new HashMap<>();

    /** Seeds an app's mobile data: MB on each day, today first. */
    public static void seed(int uid, long... megabytesPerDay) {
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class,
                ReflectionHelpers.createNullProxy(INetworkStatsService.class));
        long[] bytes = new long[megabytesPerDay.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = megabytesPerDay[i] * 1024 * 1024;
        }
        bytesByUid.put(uid, bytes);
    }

    @Resetter
    public static void reset() {
        bytesByUid.clear();
    }

    /** The seeded bytes of this uid (all uids for null) on the days that start within [start, end). */
    private static long bytes(Integer uid, long start, long end) {
        long total = 0;
        for (Map.Entry<Integer, long[]> app : bytesByUid.entrySet()) {
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            for (long bytes : app.getValue()) {
                if ((uid == null || uid.equals(app.getKey())) && day.getTimeInMillis() >= start && day.getTimeInMillis() < end) {
                    total += bytes;
                }
                day.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        return total;
    }

    private static NetworkStats.Bucket bucket(int uid, long rxBytes) {
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        ReflectionHelpers.setField(bucket, "mUid", uid);
        ReflectionHelpers.setField(bucket, "mRxBytes", rxBytes);
        return bucket;
    }

    @Implementation
    protected NetworkStats.Bucket querySummaryForDevice(int networkType, String subscriberId, long start, long end) {
        return bucket(NetworkStats.Bucket.UID_ALL, bytes(null, start, end));
    }

    @Implementation
    protected NetworkStats querySummary(int networkType, String subscriberId, long start, long end) {
        NetworkStats stats = Shadow.newInstanceOf(NetworkStats.class);
        ShadowNetworkStats shadow = Shadow.extract(stats);
        for (Integer uid : bytesByUid.keySet()) {
            shadow.buckets.add(bucket(uid, bytes(uid, start, end)));
        }
        return stats;
    }

    /** The buckets a summary query answers, handed out one by one. */
    @Implements(NetworkStats.class)
    public static class ShadowNetworkStats {
        final List<NetworkStats.Bucket> buckets = new ArrayList<>();

        @Implementation
        protected boolean hasNextBucket() {
            return !buckets.isEmpty();
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket) {
            NetworkStats.Bucket next = buckets.remove(0);
            ReflectionHelpers.setField(bucket, "mUid", next.getUid());
            ReflectionHelpers.setField(bucket, "mRxBytes", next.getRxBytes());
            return true;
        }

        @Implementation
        protected void close() {
        }
    }
}
