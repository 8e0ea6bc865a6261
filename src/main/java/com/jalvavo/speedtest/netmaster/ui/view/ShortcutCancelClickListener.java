/*
 * Cancel-button handler for ShortcutDialog. It hands selectedLevel to the cancel listener,
 * dismisses the dialog and logs the click.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.view.View;

import com.jalvavo.speedtest.netmaster.log.AppLogger;

class ShortcutCancelClickListener implements View.OnClickListener {
    final ShortcutDialog shortcutDialog;

    ShortcutCancelClickListener(ShortcutDialog shortcutDialog) {
        this.shortcutDialog = shortcutDialog;
    }

    @Override
    public void onClick(View v) {
        // The listener runs before the dismiss. Each step is skipped when its field is null, for
        // example after clearListeners.
        if (shortcutDialog.cancelListener != null) {
            shortcutDialog.cancelListener.onCancelled(shortcutDialog.selectedLevel);
        }
        if (shortcutDialog.dialog != null) {
            shortcutDialog.dialog.dismiss();
        }
        AppLogger.log("scDialog", "cancel click");
    }
}
