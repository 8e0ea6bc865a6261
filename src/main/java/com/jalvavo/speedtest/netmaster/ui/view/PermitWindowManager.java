/*
 * Shows and removes two overlay windows through the system WindowManager: a full-screen
 * SpeedTestPanel and a small floating fab image. showPermitWindow creates and attaches the panel,
 * and resetToFab swaps the panel for the fab. Tapping the fab calls reshowPermitWindow, which
 * swaps back. The permitWindow and fabView fields record what is currently built or attached, with
 * null meaning absent. Each attach of the panel also posts a task that starts the panel's guide
 * 300 ms later.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.R;

public class PermitWindowManager {
    /**
     * Application context; both overlay views are built with it.
     */
    private Context context;
    private WindowManager windowManager;

    /**
     * Package-visible so PermitHideTask can read it. It is null when no panel has been built, or
     * after a remove or a failed attach.
     */
    SpeedTestPanel permitWindow;
    private ImageView fabView;

    /**
     * Static, so every instance shares this one handler. It is bound to the Looper of the thread
     * that initializes the class.
     */
    private static Handler handler = new Handler();

    public PermitWindowManager(Context context) {
        this.context = context.getApplicationContext();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Reports whether a panel object exists, not whether it is on screen. A failed attach clears
     * the field, so this turns false again.
     */
    public boolean isPermitShowing() {
        return permitWindow != null;
    }

    public void showPermitWindow() {
        // Does nothing if a panel already exists, so repeated calls attach at most one panel.
        if (permitWindow == null) {
            createPermitWindow();
            // attachPermitWindow catches its own exceptions, so this handler only sees failures
            // that escape that method.
            try {
                attachPermitWindow();
            } catch (Exception e) {
                e.printStackTrace();
                AppLogger.log("monitor", "show e : " + e.getLocalizedMessage());
            }
        }
    }

    private void createPermitWindow() {
        permitWindow = new SpeedTestPanel(context);
        permitWindow.setPermitWindow(this);
    }

    private void createFabView() {
        fabView = new ImageView(context);
        fabView.setImageResource(R.drawable.applock_permit_fab);
        // The same dimension is used as left and right padding; top and bottom padding stay 0.
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.applock_permit_faq_margin);
        fabView.setPadding(padding, 0, padding, 0);
        fabView.setOnClickListener(new PermitFabClickListener(this));
    }

    private void attachPermitWindow() {
        try {
            // Lets attach run after a remove, which nulls the field.
            if (permitWindow == null) {
                createPermitWindow();
            }

            // Window type depends on API level: TYPE_APPLICATION_OVERLAY from 8.0 (O) up, TYPE_PHONE
            // on 7.1 (N_MR1), TYPE_TOAST on 4.4 to 7.0, and TYPE_SYSTEM_ALERT below 4.4.
            int param_type;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                param_type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                param_type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    param_type = WindowManager.LayoutParams.TYPE_TOAST;
                } else {
                    param_type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                }
            }
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    param_type,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            // addView can throw, for example when the window type is not permitted. The catch
            // below then drops the panel, so a later show builds a new one.
            windowManager.addView(permitWindow, params);
            // The task rechecks permitWindow when it runs, so a panel removed within the 300 ms is
            // skipped.
            handler.postDelayed(new PermitHideTask(this), 300);
        } catch (Exception e) {
            // Clearing the field lets showPermitWindow retry later with a fresh panel.
            permitWindow = null;
            e.printStackTrace();
            AppLogger.log("monitor", "PermitWindow attachGuideView e : " + e.getLocalizedMessage());
        }
    }

    private void attachFabView() {
        try {
            if (fabView == null) {
                createFabView();
            }

            // Width and height both use this one dimension, so the fab is square.
            int size = context.getResources().getDimensionPixelOffset(R.dimen.applock_permit_faq_size);
            int param_type;
            // This mapping differs from the panel's: APPLICATION_OVERLAY from 8.0 up, SYSTEM_ALERT
            // on 7.1, TOAST below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                param_type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                param_type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            } else {
                param_type = WindowManager.LayoutParams.TYPE_TOAST;
            }
            // FLAG_NOT_FOCUSABLE combined with FLAG_NOT_TOUCH_MODAL lets touches outside the fab
            // reach the windows beneath it.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    size,
                    size,
                    param_type,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            // Anchors the fab to the bottom-right corner of the screen.
            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            windowManager.addView(fabView, params);
        } catch (Exception e) {
            // Failures are only printed. fabView keeps the built view, so the next attach reuses
            // it instead of creating another.
            e.printStackTrace();
        }
    }

    private void removeFabView() {
        try {
            if (fabView != null) {
                // The field is nulled only after removeView returns; if removeView throws, the
                // reference stays set.
                windowManager.removeView(fabView);
                fabView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removePermitWindow() {
        try {
            if (permitWindow != null) {
                // release runs before the view is taken out of the window.
                permitWindow.release();
                windowManager.removeView(permitWindow);
                permitWindow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the panel first, then the fab. Each step checks its own field, so calling this with
     * nothing attached has no effect.
     */
    public void removeAllViews() {
        removePermitWindow();
        removeFabView();
    }

    /**
     * Removes both views first, so afterwards only the fab is attached, whatever was showing
     * before.
     */
    public void resetToFab() {
        removeFabView();
        removePermitWindow();
        attachFabView();
    }

    /**
     * removePermitWindow nulls the panel, so attachPermitWindow builds a fresh one before
     * startGuide is called on it.
     */
    public void reshowPermitWindow() {
        removePermitWindow();
        removeFabView();
        attachPermitWindow();
        // startGuide runs here right away, and again from the task that attachPermitWindow posts
        // 300 ms later.
        if (permitWindow != null) {
            permitWindow.startGuide();
        }
    }
}
