package com.jalvavo.speedtest.netmaster;

import android.app.WallpaperManager;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Replaces Robolectric's own WallpaperManager shadow, which names a class android-all 15 lacks
 * (android.app.wallpaper.WallpaperDescription) and so fails to load: a device with no wallpaper
 * set. Registered for every test in robolectric.properties.
 */
@Implements(WallpaperManager.class)
public class NoWallpaperShadow {

    @Implementation
    protected Drawable getDrawable() {
        return null;
    }
}
