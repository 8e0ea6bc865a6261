/*
 * Raw Func1 that ignores its input and maps each item to an ImageView taken from the layout's
 * imagePool and cast to ImageView.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.widget.ImageView;

import rx.functions.Func1;

class EmojiImageFactory implements Func1 {

    final EmojiRainLayout layout;

    EmojiImageFactory(EmojiRainLayout layout) {
        this.layout = layout;
    }

    @Override
    public Object call(Object o) {
        return acquireImage(o);
    }

    public ImageView acquireImage(Object emoji) {
        return (ImageView) layout.imagePool.acquire();
    }
}
