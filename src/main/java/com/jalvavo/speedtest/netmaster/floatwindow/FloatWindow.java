/*
 * Shows a small floating overlay with the combined upload plus download speed, and opens a detail
 * activity when tapped. show() adds the view to the WindowManager hidden. Later updateSpeed()
 * calls decide whether it appears, and set its text, background and position. show() must run
 * first, because updateSpeed() and the helpers use the views and inflater it creates. The listener
 * and handler classes in this package reach into the package-visible fields (layoutParams,
 * floatView, handler, dragging) to move, dim and reveal the same view, and positions are saved and
 * restored per orientation through WifiBoosterPrefs.
 */
package com.jalvavo.speedtest.netmaster.floatwindow;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.utils.AppUtil2;
import com.jalvavo.speedtest.netmaster.utils.BoosterUtil;
import com.jalvavo.speedtest.netmaster.utils.ScreenUtils;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.jalvavo.speedtest.netmaster.utils.WifiUtils;

import java.util.HashMap;

public class FloatWindow {
    /**
     * Root of the inflated layout; its background is switched between the two speed drawables when
     * the view is built and on every applySpeed call.
     */
    LinearLayout contentLayout;
    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private int dockSide = -1;
    View floatView;
    /**
     * Last raw touch position, written by the touch listener during ACTION_MOVE and compared with
     * the touch-down point to decide whether the gesture is a drag.
     */
    int rawX = 0;
    int rawY = 0;

    /**
     * Set once a move passes the drag threshold; it turns the release into a snap animation
     * instead of a click, and is cleared when that animation ends.
     */
    boolean dragging = false;

    TextView speedText;
    TextView unitText;

    private LayoutInflater inflater;
    /**
     * Bound to the looper of the thread that builds this object; every sender removes MSG_DIM
     * before posting it, so at most one dim is pending.
     */
    Handler handler = new FloatWindowHandler(this);
    private WindowManager windowManager;
    /**
     * Whether floatView is currently added to the WindowManager; applySpeed either toggles
     * visibility or retries addView depending on it.
     */
    private boolean attached;
    /**
     * What applySpeed last chose, so repeated hide requests do nothing and an already shown window
     * is not shown again; setVisible itself never changes it.
     */
    private boolean visible;
    private boolean dimmed;
    /**
     * Orientation captured when the view was built; a mismatch with the current configuration is
     * how applySpeed notices a rotation.
     */
    private int orientation;
    /**
     * Total speed as passed in; refreshText shows values below 1000 with the KB label, and larger
     * ones divided by 1024 with the MB label.
     */
    private float speed;

    Context context;

    public FloatWindow(Context context) {
        this.context = context;
    }

    public void show() {
        if (context != null) {
            // The WindowManager comes from the application context, so the overlay is not tied to
            // the lifetime of an activity.
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            ScreenUtils.init(BoosterApplication.getAppContext());
            // Fixed 28dp square; the touch listener's clamps and snap targets assume this same
            // width.
            layoutParams.width = ScreenUtils.dpToPx(28.0F);
            layoutParams.height = ScreenUtils.dpToPx(28.0F);
            // Top-left gravity makes x and y absolute pixel offsets from the screen corner, which
            // is what the saved positions and the drag math use.
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.format = PixelFormat.RGBA_8888;
            // The overlay window type depends on the API level: TYPE_APPLICATION_OVERLAY from 26
            // (the only one allowed there), TYPE_PHONE on 25, TYPE_TOAST from 19 to 24, and
            // TYPE_SYSTEM_ALERT below 19.
            if (Build.VERSION.SDK_INT >= 26) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT >= 25) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else  if (Build.VERSION.SDK_INT >= 19) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            // Not focusable, so key input keeps going to whatever is underneath the overlay.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // createView needs the inflater set just above and fills contentLayout, speedText and
            // unitText, which every later update dereferences.
            createView();
            if (windowManager != null && floatView != null && layoutParams != null) {
                try {
                    windowManager.addView(floatView, layoutParams);
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("value", "1");
                    EventTracker.logEventWithParams("float_window_add", params);
                    AppLogger.debug("float", "add float view");
                    // The view is added but hidden; only a later updateSpeed call whose conditions
                    // hold makes it visible. The event value 1 or 0 records whether addView
                    // succeeded.
                    setVisible(false);
                    attached = true;
                } catch (Exception e) {
                    attached = false;
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("value", "0");
                    EventTracker.logEventWithParams("float_window_add", params);
                    AppLogger.debug("float", "add failed:" + e.getMessage());
                }
            }
        }
    }


    private void createView() {
        // Stored so applySpeed can later detect that the device has rotated since this build.
        orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.x = WifiBoosterPrefs.getInstance().getDataWindowPortraitX();
            layoutParams.y = WifiBoosterPrefs.getInstance().getDataWindowPortraitY();
        } else {
            layoutParams.x = WifiBoosterPrefs.getInstance().getDataWindowLandspaceX();
            layoutParams.y = WifiBoosterPrefs.getInstance().getDataWindowLandspaceY();
        }

        // Keeps the window from starting under the status bar.
        if (layoutParams.y < ScreenUtils.statusBarHeight) {
            layoutParams.y = ScreenUtils.statusBarHeight;
        }

        floatView = inflater.inflate(R.layout.net_detail_layout, null);
        // Snaps the restored x to one side: with a portrait widthPixels of 1080, a saved x of 400
        // becomes 0 and 700 becomes 1080. In landscape, heightPixels is the bound.
        if (layoutParams.x < (orientation == Configuration.ORIENTATION_PORTRAIT ? ScreenUtils.widthPixels : ScreenUtils.heightPixels) / 2) {
            layoutParams.x = 0;
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                layoutParams.x = ScreenUtils.widthPixels;
            } else {
                layoutParams.x = ScreenUtils.heightPixels;
            }
        }
        contentLayout = (LinearLayout) floatView.findViewById(R.id.float_win_speed_content);
        // Milliseconds since the stored show time; once this exceeds the configured interval, the
        // alternate "_act" background is used.
        long lastAdTime = System.currentTimeMillis() - WifiBoosterPrefs.getInstance().getFloatWinShowTime();
        if (lastAdTime > WifiBoosterPrefs.getInstance().getFloatWinShowTimeInterval()) {
            contentLayout.setBackgroundResource(R.drawable.ic_floatwindow_speed_bg_act);
        } else {
            contentLayout.setBackgroundResource(R.drawable.ic_floatwindow_speed_bg);
        }

        speedText = (TextView) floatView.findViewById(R.id.speed_data);
        unitText = (TextView) floatView.findViewById(R.id.speed_unit);
        // A freshly built view always starts at 0 until the next applySpeed sets the real total.
        speed = 0f;
        refreshText();
        // The touch listener calls performClick itself on a release without a drag, which is what
        // reaches the click listener.
        floatView.setOnTouchListener(new FloatWindowTouchListener(this));
        floatView.setOnClickListener(new FloatWindowClickListener(this));
    }

    /**
     * Removes and re-adds the view so it is re-inflated at the current orientation's saved
     * position. A failed remove is ignored, and attached reflects only the outcome of the add.
     */
    private void rebuildView() {
        try {
            windowManager.removeView(floatView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        createView();
        try {
            windowManager.addView(floatView, layoutParams);
            attached = true;
        } catch (Exception e) {
            attached = false;
            e.printStackTrace();
        }
        AppLogger.info("float", "updateManager call ");
    }

    /**
     * Picks the condition that lets the window show. On API 23 and below, a non-negative result
     * from killBackgroundProcesses decides it (1 allows showing, any other value hides).
     * Otherwise, or on a negative result, the stored isBackGround flag decides.
     */
    public void updateSpeed(float uploadSpeed, float downloadSpeed) {
        boolean isFloater = false;

        int topProcessNum = 0;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            topProcessNum = AppUtil2.getInstance().killBackgroundProcesses();
            if (topProcessNum >= 0) {
                isFloater = true;
            }
        }

        AppLogger.debug("task", "task now:" + isFloater + " code:" + topProcessNum);
        if (isFloater) {
            applySpeed(uploadSpeed, downloadSpeed, topProcessNum == 1);
        } else {
            applySpeed(uploadSpeed, downloadSpeed, WifiBoosterPrefs.getInstance().isBackGround());
        }

    }

    /**
     * Three branches. If the orientation has changed, landscape hides the window and portrait
     * rebuilds or hides it. If the preference is off or floaterCondition is false, it hides the
     * window. Otherwise it refreshes the text and shows, re-adds or keeps the window.
     */
    private void applySpeed(float uploadSpeed, float downloadSpeed, boolean floaterCondition) {
        int rssiLevel = WifiUtils.getInstance().getSignalLevel();
        // A signal level of 99 zeroes both speeds before anything below uses them.
        if (rssiLevel == 99) {
            uploadSpeed = 0f;
            downloadSpeed = 0f;
        }
        long lastAdTime = System.currentTimeMillis() - WifiBoosterPrefs.getInstance().getFloatWinShowTime();
        if (lastAdTime > WifiBoosterPrefs.getInstance().getFloatWinShowTimeInterval()) {
            contentLayout.setBackgroundResource(R.drawable.ic_floatwindow_speed_bg_act);
        } else {
            contentLayout.setBackgroundResource(R.drawable.ic_floatwindow_speed_bg);
        }

        // The landscape path below never updates the stored orientation, so while the device stays
        // in landscape every call lands here and hides again.
        if (context.getResources().getConfiguration().orientation != orientation) {
            if (contentLayout.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                visible = false;
                setVisible(false);
                AppLogger.info("float", "setText ");
                // The booster refresh is stopped only when isBoosterNotiNeeded reports it is not
                // needed.
                if (!BoosterUtil.isBoosterNotiNeeded()) {
                    BoosterUtil.stopBoosterRefresh();
                }
            } else {
                if (WifiBoosterPrefs.getInstance().isFloatWinShow() && floaterCondition) {
                    // rebuildView runs createView, which also records the new orientation, so the
                    // next call no longer takes this branch.
                    rebuildView();
                    handler.removeMessages(FloatWindowHandler.MSG_DIM);
                    handler.sendEmptyMessageDelayed(FloatWindowHandler.MSG_DIM, 2000);
                } else {
                    visible = false;
                    setVisible(false);
                    if (!BoosterUtil.isBoosterNotiNeeded()) {
                        BoosterUtil.stopBoosterRefresh();
                    }
                }
            }

        } else if (!WifiBoosterPrefs.getInstance().isFloatWinShow() || !floaterCondition) {
            // Only a visible window is hidden, so repeated calls in this state do no work.
            if (visible) {
                visible = false;
                setVisible(false);
                AppLogger.info("float", "setText ");
                if (!BoosterUtil.isBoosterNotiNeeded()) {
                    BoosterUtil.stopBoosterRefresh();
                }
            }

        } else {
            // Both speeds share one unit; their plain sum is what gets displayed.
            speed = uploadSpeed + downloadSpeed;
            refreshText();
            if (attached) {
                // First show after being hidden: restore full alpha, schedule the dim two seconds
                // later, snap x to a side and push the new layout.
                if (!visible) {
                    AppLogger.info("float", "settext viewAdd show ");
                    visible = true;
                    setVisible(true);
                    setDimmed(false);
                    handler.removeMessages(FloatWindowHandler.MSG_DIM);
                    handler.sendEmptyMessageDelayed(FloatWindowHandler.MSG_DIM, 2000);
                    snapToEdge();
                    updateLayout();
                } else {
                    if (orientation != context.getResources().getConfiguration().orientation) {
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            layoutParams.x = WifiBoosterPrefs.getInstance().getDataWindowPortraitX();
                            layoutParams.y = WifiBoosterPrefs.getInstance().getDataWindowPortraitY();
                        } else {
                            layoutParams.x = WifiBoosterPrefs.getInstance().getDataWindowLandspaceX();
                            layoutParams.y = WifiBoosterPrefs.getInstance().getDataWindowLandspaceY();
                        }
                        orientation = context.getResources().getConfiguration().orientation;
                        updateLayout();
                        AppLogger.info("float", "settext windowManager updateView");
                    }
                }
            } else if (windowManager != null && floatView != null && layoutParams != null) {
                try {
                    windowManager.addView(floatView, layoutParams);
                    AppLogger.info("float", "add success");
                    setVisible(true);
                    setDimmed(false);
                    handler.removeMessages(FloatWindowHandler.MSG_DIM);
                    handler.sendEmptyMessageDelayed(FloatWindowHandler.MSG_DIM, 2000);
                    attached = true;
                    visible = true;
                } catch (Exception e) {
                    visible = false;
                    AppLogger.debug("float", "add failed again:" + e.getMessage());
                }
                floatView.postInvalidate();
            }
        }
    }

    /**
     * Chooses the side by the left coordinate alone, moving x to 0 or to the full width
     * (widthPixels in portrait, heightPixels otherwise).
     */
    private void snapToEdge() {
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (layoutParams.x < (ScreenUtils.widthPixels / 2)) {
                layoutParams.x = 0;
            } else {
                layoutParams.x = ScreenUtils.widthPixels;
            }
        } else {
            if (layoutParams.x < (ScreenUtils.heightPixels / 2)) {
                layoutParams.x = 0;
            } else {
                layoutParams.x = ScreenUtils.heightPixels;
            }
        }

    }

    /**
     * Clamps negative totals to 0. The 1000 threshold for the MB label matches the point where
     * formatSpeed divides by 1024.
     */
    private void refreshText() {
        if (speed < 0f) {
            speed = 0f;
        }
        speedText.setText(formatSpeed(speed));
        if (speed < 1000f) {
            unitText.setText(context.getString(R.string.wifi_speed_kb));
        } else {
            unitText.setText(context.getString(R.string.wifi_speed_mb));
        }
        floatView.postInvalidate();
    }

    /**
     * Examples: 3.14159 gives "3.14", 42.37 gives "42.4", 512.6 gives "513" and 2048 gives "2.00".
     * String.format uses the default locale, so the decimal separator can be a comma.
     */
    private String formatSpeed(float s) {
        String format = null;
        if (s < 10f) {
            format = String.format("%.2f", s);
        } else if (s < 100f) {
            format = String.format("%.1f", s);
        } else if (s < 1000f) {
            int rounded = Math.round(s);
            format = String.valueOf(rounded);
        } else {
            s = s / 1024f;
            format = String.format("%.2f", s);
        }
        return format;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden view takes no layout space. The visible field is
     * left unchanged.
     */
    public void setVisible(boolean visible) {
        floatView.setVisibility(visible ? View.VISIBLE : View.GONE);
        floatView.postInvalidate();
    }

    /**
     * Dimming applies the 0.4 alpha only on the first call; undimming always resets alpha to 1 and
     * clears the flag.
     */
    final void setDimmed(boolean dimmed) {
        if (dimmed) {
            if (!this.dimmed) {
                this.dimmed = true;
                floatView.setAlpha(0.4f);
            }
        } else {
            floatView.setAlpha(1f);
            this.dimmed = false;
        }
        floatView.postInvalidate();
    }

    /**
     * Skips the update when the view has no window token, that is, when it is not attached to a
     * window. Any WindowManager exception is printed and swallowed, and the animation calls this
     * on every frame.
     */
    final void updateLayout() {
        try {
            if (floatView.getWindowToken() != null) {
                windowManager.updateViewLayout(floatView, layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before the view is attached. Showing also undims, but it neither schedules a
     * new dim nor updates the visible field.
     */
    public void setVisibleWhenAttached(boolean visible) {
        if (attached) {
            setVisible(visible);
            if (visible) {
                setDimmed(false);
            }
        }
    }
}
