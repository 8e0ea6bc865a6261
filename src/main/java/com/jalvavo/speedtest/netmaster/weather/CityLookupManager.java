/*
 * Resolves the device's city in two stages: startLookup picks a position, from the newest fresh
 * last-known fix or else from the weather service's network-address lookup, and lookupCity turns
 * that position into a city through WeatherApi. Results reach every registered listener through
 * WeatherApi's main-thread callbacks, marked as the located city. release drops the listeners and
 * makes answers still in flight be ignored, until the next startLookup clears that flag.
 */
package com.jalvavo.speedtest.netmaster.weather;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.weather.bean.GetLocationEntity;
import com.jalvavo.speedtest.netmaster.weather.bean.SearchCityEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Finds the city the device is in: the newest last-known position when location access is
 * granted, otherwise the position the weather service gives for the network address; then the
 * weather service's city at that position. Listeners hear of the city on the main thread.
 */
public class CityLookupManager {

    public interface CityLookupListener {
        void onCityLocated(SearchCityEntity city);
    }

    private static final String TAG = "CityLookup";

    private final Context context;
    /**
     * Copy-on-write, so the main-thread loop that notifies listeners cannot fail with a
     * ConcurrentModificationException when listeners are added or removed meanwhile.
     */
    private final List<CityLookupListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile because release and startLookup write it on the caller's thread while the service
     * callback reads it.
     */
    private volatile boolean released;

    public CityLookupManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(CityLookupListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setListener(CityLookupListener listener) {
        listeners.clear();
        addListener(listener);
    }

    public void removeListener(CityLookupListener listener) {
        listeners.remove(listener);
    }

    public void release() {
        released = true;
        listeners.clear();
    }

    /**
     * maxLocationAgeMs: a last-known position older than this is not used; -1 takes any age.
     */
    public void startLookup(int maxLocationAgeMs) {
        // Clears an earlier release; otherwise the answer to this lookup would be dropped.
        released = false;
        Location location = getLastKnownLocation(maxLocationAgeMs);
        if (location != null) {
            lookupCity(location.getLatitude(), location.getLongitude());
            return;
        }
        // With no usable fix (no permission, no provider fix, or too old), the network-address
        // position is used; a failed request or a status other than 0 ends the lookup without
        // telling listeners.
        WeatherApi.getInstance().getIpLocation(new WeatherApi.WeatherCallback<GetLocationEntity>() {
            @Override
            public void onSuccess(GetLocationEntity entity) {
                AppLogger.d(TAG, "ip location " + entity);
                if (entity != null && entity.status == 0 && entity.data != null) {
                    lookupCity(entity.data.latitude, entity.data.longitude);
                }
            }
        });
    }

    private void lookupCity(double latitude, double longitude) {
        // The locale's string form, such as "en_US", asks for city names in the device language.
        String language = context.getResources().getConfiguration().locale.toString();
        WeatherApi.getInstance().searchCityByPosition(latitude, longitude, language, new WeatherApi.WeatherCallback<SearchCityEntity>() {
            @Override
            public void onSuccess(SearchCityEntity city) {
                // An answer that arrives after release, or one without a city key, is dropped; the
                // key is what the weather requests need later.
                if (released || city == null || city.Key == null || city.Key.length() == 0) {
                    return;
                }
                city.locationCity = true;
                for (CityLookupListener listener : listeners) {
                    listener.onCityLocated(city);
                }
            }
        });
    }

    private Location getLastKnownLocation(int maxAgeMs) {
        // Either coarse or fine permission is enough; with neither, the network-address path is
        // taken.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            // Only enabled providers are asked, and the fix with the largest time wins; for
            // example, a network fix two minutes old beats a GPS fix an hour old.
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        // Example: maxAgeMs 600000 and a newest fix 900000 ms old gives null; -1 skips this test.
        if (newest != null && maxAgeMs >= 0 && System.currentTimeMillis() - newest.getTime() > maxAgeMs) {
            return null;
        }
        return newest;
    }
}
