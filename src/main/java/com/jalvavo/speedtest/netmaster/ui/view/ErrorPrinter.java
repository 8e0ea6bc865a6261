/*
 * RxJava error action that only prints the stack trace of the throwable it receives.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import rx.functions.Action1;

class ErrorPrinter implements Action1<Throwable> {

    final EmojiRainLayout layout;

    ErrorPrinter(EmojiRainLayout layout) {
        this.layout = layout;
    }

    @Override
    public void call(Throwable cause) {
        cause.printStackTrace();
    }
}
