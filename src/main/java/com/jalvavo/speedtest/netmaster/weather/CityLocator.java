package com.jalvavo.speedtest.netmaster.weather;

import android.content.Context;

/**
 * The weather screen's name for the city lookup.
 */
public class CityLocator extends CityLookupManager {

    public interface CityLocatorListener extends CityLookupListener {
    }

    public CityLocator(Context context) {
        super(context);
    }

    public void locate(int maxLocationAgeMs) {
        startLookup(maxLocationAgeMs);
    }
}
