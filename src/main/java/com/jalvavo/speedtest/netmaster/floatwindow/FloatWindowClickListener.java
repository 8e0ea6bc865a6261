/*
 * On tap, opens FloatWindowActivity with the view's on-screen position and the speed text and unit
 * currently shown, then hides the overlay.
 */
package com.jalvavo.speedtest.netmaster.floatwindow;

import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.stats.EventTracker;
import com.jalvavo.speedtest.netmaster.ui.activity.FloatWindowActivity;
import com.jalvavo.speedtest.netmaster.utils.ScreenUtils;

class FloatWindowClickListener implements View.OnClickListener {
    final FloatWindow window;

    FloatWindowClickListener(FloatWindow window) {
        this.window = window;
    }

    @Override
    public void onClick(View v) {
        // No dim is needed because the view is hidden at the end of this method.
        window.handler.removeMessages(FloatWindowHandler.MSG_DIM);
        EventTracker.logEvent("widget_open");
        Intent it = new Intent(window.context, FloatWindowActivity.class);
        int[] locations = new int[2];
        window.floatView.getLocationOnScreen(locations);
        // Offsets the position by half the view size: a view at (0, 500) measuring 84px gives x of
        // -42 and y of 500 minus 24dp minus 42.
        it.putExtra("x", locations[0] - window.floatView.getMeasuredWidth() / 2);
        it.putExtra("y", locations[1] - ScreenUtils.dpToPx(24.0F) - window.floatView.getMeasuredHeight() / 2);
        it.putExtra("data", window.speedText.getText().toString());
        it.putExtra("unit", window.unitText.getText().toString());
        // Started from the application context, so it needs a task of its own.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Sent through a PendingIntent; if send throws, the intent is started directly from the
        // application context instead.
        PendingIntent pendingIntent = PendingIntent.getActivity(BoosterApplication.getAppContext(), 1, it, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            pendingIntent.send();
        } catch (Exception e) {
            e.printStackTrace();
            BoosterApplication.getAppContext().startActivity(it);
        }
        // FloatWindow.visible stays true, so updateSpeed's show path does not re-show the view by
        // itself.
        window.setVisible(false);
    }
}
