/*
 * Touch listener on the top card's optimize button. It shrinks the button to 95% while held and
 * restores full size on release or cancel, and it keeps the adapter's buttonPressed flag in step
 * so the click listener can also restore the size.
 */
package com.jalvavo.speedtest.netmaster.adapter;

import android.view.MotionEvent;
import android.view.View;

import com.jalvavo.speedtest.netmaster.log.AppLogger;

class CpuButtonTouchListener implements View.OnTouchListener {
    final CpuAdapter.CpuViewHolder holder;
    final CpuAdapter adapter;

    CpuButtonTouchListener(CpuAdapter.CpuViewHolder holder, CpuAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    /**
     * 触摸事件使按钮有了缩小效果
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // The action is compared whole, without masking, so a second finger's pointer events match
        // no case and change nothing.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                AppLogger.debug("cpuInfoTest", "btn down");
                // Scaling uses the view's pivot, which by default is its center, so the button
                // shrinks in place.
                holder.cpuButton.setScaleX(0.95f);
                holder.cpuButton.setScaleY(0.95f);
                adapter.buttonPressed = true;
                break;
            // A release or a cancelled gesture restores the scale, also when no click follows.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                AppLogger.debug("cpuInfoTest", "btn up");
                holder.cpuButton.setScaleX(1.0f);
                holder.cpuButton.setScaleY(1.0f);
                adapter.buttonPressed = false;
                break;
        }
        // Returning false leaves the event unconsumed, so the view still processes it and fires
        // its click listener.
        return false;

    }
}
