/*
 * Runs once for each app icon during the scan. It sets the bitmap on imageView, asks the activity
 * to show the icon at index, and starts that icon's animation, flagging only the last icon of the
 * batch.
 */
package com.jalvavo.speedtest.netmaster.ui.activity;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalvavo.speedtest.netmaster.log.AppLogger;

class BoosterScanFrameRunnable implements Runnable {

    final BoosterScanActivity activity;
    final ImageView imageView;
    final Bitmap bitmap;
    final int index;

    BoosterScanFrameRunnable(BoosterScanActivity activity, ImageView imageView, Bitmap bitmap, int index) {
        this.activity = activity;
        this.imageView = imageView;
        this.bitmap = bitmap;
        this.index = index;
    }

    @Override
    public void run() {
        // Does nothing when appList is null or empty, or once scanFinished is set, so frames that
        // run late draw nothing after the scan ends.
        if (activity.appList != null) {
            if (activity.appList.size() == 0) {
                AppLogger.verbose("boosterScan", "finish==>>applist.size=0");
            } else if (activity.scanFinished) {
                AppLogger.verbose("boosterScan", "finish");
            } else {
                AppLogger.verbose("boosterScan", "anim");
                imageView.setImageBitmap(bitmap);
                activity.showAppIcon(imageView, index);
                // With iconCount 6 or more, index 5 counts as last. With fewer, the last is
                // iconCount - 1; for example, iconCount 3 makes index 2 last.
                if (activity.iconCount >= 6)
                    activity.startIconAnimation(imageView, index == 5);
                else
                    activity.startIconAnimation(imageView, index == activity.iconCount - 1);
            }
        }
    }
}
