/*
 * Sets the status bar's colour and icon style on API 21 and later and does nothing on older
 * versions. setStatusBarStyle makes the bar transparent and lets the content draw behind it, while
 * setColor paints the bar a solid colour. Both first let the window draw the system bar background
 * itself, which the colour call needs.
 */
package com.jalvavo.speedtest.netmaster.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * Lays the content under a transparent status bar. darkIcons picks dark status-bar icons for a
     * light background (API 23+).
     */
    public static void setStatusBarStyle(Activity activity, boolean darkIcons) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent-status flag overrides setStatusBarColor, so it has to be cleared for the
        // transparent colour to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Without this flag the window ignores setStatusBarColor.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN extends the content under the bar, and LAYOUT_STABLE keeps the insets
        // steady when bars show or hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (darkIcons && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // This replaces every system-UI flag set earlier on the decor view, not only these.
        window.getDecorView().setSystemUiVisibility(flags);
    }

    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
