package com.jalvavo.speedtest.netmaster.ui.view;

import android.widget.ImageView;

class EmojiVisibilityFilter implements f.c.d_2<ImageView, Boolean> {

    final EmojiRainLayout layout;

    EmojiVisibilityFilter(EmojiRainLayout layout) {
        this.layout = layout;
    }

    /**
     * Returns true for any non-null view; visibility itself is not checked.
     */
    @Override
    public Boolean a(ImageView view) {
        return view != null;
    }
}
