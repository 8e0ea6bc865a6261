/*
 * Implements BackgroundEvents.Listener without overriding anything, holding only the
 * BackgroundLayout passed in.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

class BackgroundLayoutListener implements BackgroundEvents.Listener {

    final BackgroundLayout layout;

    BackgroundLayoutListener(BackgroundLayout layout) {
        this.layout = layout;
    }

}
