// Stand-in for the newer in-house ad SDK's listener registry (also imported as adsdk / adkit): no ad loads or shows, so only the load-result Listeners are kept, to hear that no ad was loaded.
package adcore;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdManager {
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    /** Shown and clicked ads. */
    public interface AdEventCallback {
        void onNativeAdClicked(String pos);

        void onInsertAdShown(String pos);

        void onInsertAdClicked(String pos);
    }

    /** Load results. */
    public interface AdManagerCallback {
        void onNativeAdLoaded(String pos);

        void onInsertAdLoaded(String pos);
    }

    /** Load results, older form. */
    public interface Listener {
        void onAdLoaded(String pos);

        void onAdFailed(String pos, String errorCode);
    }

    public static void addListener(AdEventCallback callback) {
    }

    public static void removeListener(AdEventCallback callback) {
    }

    public static void addListener(AdManagerCallback callback) {
    }

    public static void removeListener(AdManagerCallback callback) {
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** Tells every Listener, on the main thread, that the load for pos failed. */
    public static void notifyFailed(final String pos, final String errorCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : listeners) {
                    listener.onAdFailed(pos, errorCode);
                }
            }
        });
    }
}
