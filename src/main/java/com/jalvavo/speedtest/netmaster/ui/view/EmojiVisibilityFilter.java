/*
 * Filter step that passes an ImageView on only when it is non-null, so null pool results stop
 * here.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.widget.ImageView;

import rx.functions.Func1;

class EmojiVisibilityFilter implements Func1<ImageView, Boolean> {

    final EmojiRainLayout layout;

    EmojiVisibilityFilter(EmojiRainLayout layout) {
        this.layout = layout;
    }

    @Override
    public Boolean call(ImageView view) {
        return view != null;
    }
}
