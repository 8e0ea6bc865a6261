/*
 * Worker loop that drains view.messages one particle at a time while view.running is true: it
 * waits on the list's monitor when the list is empty or paused, then, under the same lock, removes
 * the head, hands it to dataEditor and requests a redraw.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import com.jalvavo.speedtest.netmaster.model.EmojiParticle;

class QueueConsumer implements Runnable {

    final CustomView view;

    QueueConsumer(CustomView view) {
        this.view = view;
    }

    @Override
    public void run() {
        while (view.running) {
            if (view.messages.size() == 0 || view.paused) {
                synchronized (view.messages) {
                    try {
                        view.messages.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            synchronized (view.messages) {
                if (view.messages.size() > 0) {
                    EmojiParticle p = (EmojiParticle) view.messages.get(0);
                    view.messages.remove(0);
                    if (p != null && view.dataEditor != null) {
                        view.dataEditor.onParticle(p);
                    }
                    // postInvalidate rather than invalidate, because this loop runs off the UI
                    // thread.
                    view.postInvalidate();
                }

            }
            // A 16 ms pause between items caps the rate near 60 particles per second.
            if (view.running) {
                try {
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
