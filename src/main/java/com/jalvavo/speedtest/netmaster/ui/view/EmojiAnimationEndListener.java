/*
 * Returns each emoji ImageView to the layout's imagePool once its view animation ends, so the pool
 * can hand the same view out again for later drops; start and repeat events are ignored.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.view.animation.Animation;
import android.widget.ImageView;

class EmojiAnimationEndListener implements Animation.AnimationListener {

    final EmojiRainLayout layout;
    final ImageView view;

    EmojiAnimationEndListener(EmojiRainLayout layout, ImageView view) {
        this.layout = layout;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        layout.imagePool.release(view);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
