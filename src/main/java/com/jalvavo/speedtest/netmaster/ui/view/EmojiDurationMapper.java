package com.jalvavo.speedtest.netmaster.ui.view;

class EmojiDurationMapper implements f.c.d_2<Long, f.e_2<?>> {

    final EmojiRainLayout layout;

    EmojiDurationMapper(EmojiRainLayout layout) {
        this.layout = layout;
    }

    /**
     * Ignores the Long and passes 0 and half of layout.duration; 3000 gives 1500.
     */
    @Override
    public f.e_2<?> a(Long aLong) {
        return f.e_2.a(0, layout.duration / 2);
    }
}
