package com.jalvavo.speedtest.netmaster.ui.view;

import android.widget.ImageView;

class EmojiImageFactory implements f.c.d_2 {

    final EmojiRainLayout layout;

    EmojiImageFactory(EmojiRainLayout layout) {
        this.layout = layout;
    }

    @Override
    public Object a(Object o) {
        return acquireImage(o);
    }

    /**
     * The emoji argument is ignored. EmojiAnimationEndListener returns views to this same pool.
     */
    public ImageView acquireImage(Object emoji) {
        return (ImageView) layout.imagePool.acquire();
    }
}
