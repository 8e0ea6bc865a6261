/*
 * Last step of the emoji stream, handing every ImageView that reaches it to layout.onImageReady.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.widget.ImageView;

import rx.functions.Action1;

class EmojiImageConsumer implements Action1<ImageView> {

    final EmojiRainLayout layout;

    EmojiImageConsumer(EmojiRainLayout layout) {
        this.layout = layout;
    }

    @Override
    public void call(ImageView view) {
        layout.onImageReady(view);
    }
}
