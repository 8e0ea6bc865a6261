/*
 * Turns each tick, whose value is ignored, into a burst of layout.duration / 2 integers counting
 * from zero; a duration of 10 emits 0 through 4.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import rx.Observable;
import rx.functions.Func1;

class EmojiDurationMapper implements Func1<Long, Observable<?>> {

    final EmojiRainLayout layout;

    EmojiDurationMapper(EmojiRainLayout layout) {
        this.layout = layout;
    }

    @Override
    public Observable<?> call(Long aLong) {
        return Observable.range(0, layout.duration / 2);
    }
}
