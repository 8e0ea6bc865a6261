/*
 * Shows, once at construction, the memory-use percentage beside the lock screen's boost button.
 */
package com.jalvavo.speedtest.netmaster.ui.panel;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.MemoryUtils;

/**
 * The memory in use, shown beside the lock screen's boost button.
 */
public class BoostPanel extends LockerPanel {

    public BoostPanel(Activity activity, ViewGroup root) {
        super(activity, root);
        // Set only here, so the percentage is not refreshed while the lock screen stays open.
        TextView percentView = (TextView) root.findViewById(R.id.lock_boost_percent);
        percentView.setText(activity.getString(R.string.lock_memory_used, MemoryUtils.getMemUsedPercent(activity)));
    }
}
