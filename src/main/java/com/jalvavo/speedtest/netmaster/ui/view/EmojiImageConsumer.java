package com.jalvavo.speedtest.netmaster.ui.view;

import android.widget.ImageView;

class EmojiImageConsumer implements f.c.b_2<ImageView> {

    final EmojiRainLayout layout;

    EmojiImageConsumer(EmojiRainLayout layout) {
        this.layout = layout;
    }

    /**
     * Forwards each image unchanged to layout.onImageReady.
     */
    @Override
    public void a(ImageView view) {
        layout.onImageReady(view);
    }
}
