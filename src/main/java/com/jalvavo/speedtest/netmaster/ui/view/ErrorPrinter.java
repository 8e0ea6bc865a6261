package com.jalvavo.speedtest.netmaster.ui.view;

class ErrorPrinter implements f.c.b_2<Throwable> {

    final EmojiRainLayout layout;

    ErrorPrinter(EmojiRainLayout layout) {
        this.layout = layout;
    }

    /**
     * Only prints the trace; the error never reaches layout.
     */
    @Override
    public void a(Throwable cause) {
        cause.printStackTrace();
    }
}
