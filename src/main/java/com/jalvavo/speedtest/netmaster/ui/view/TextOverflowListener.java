/*
 * One-shot layout listener for the score dialog's message. After layout, it measures the text as a
 * single line with the TextView's paint. If the text is wider than the view, it replaces the
 * message with a formatted support string that puts the stored speed result on a new line.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.graphics.Paint;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.BoosterApplication;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

class TextOverflowListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ScoreDialog scoreDialog;
    final TextView messageView;

    TextOverflowListener(ScoreDialog scoreDialog, TextView messageView) {
        this.scoreDialog = scoreDialog;
        this.messageView = messageView;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so it runs only once; the setText below triggers another layout, which
        // would otherwise call it again.
        messageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        messageView.getHeight();
        int width = messageView.getWidth();

        String text = messageView.getText().toString();
        Paint textPaint = messageView.getPaint();

        // measureText gives the single-line width in pixels and ignores wrapping, so any text that
        // would wrap counts as overflow, for example 420 px of text in a 300 px view.
        double expectedLength = textPaint.measureText(text);

        if (expectedLength > width) {
            AppLogger.logMessage(("StarScoreDialog tvOverFlowed ... "));

            String speedResult = WifiBoosterPrefs.getInstance().getSpeedResult();

            // The stored speed result, with a newline in front, fills the string's format
            // argument; the application context is used for the lookup.
            String scMessage = BoosterApplication.getAppContext().getString(R.string.dialog_score_support_msg2, "\n" + speedResult);

            // Writes to the dialog's messageView, the same view that was just measured.
            scoreDialog.messageView.setText(scMessage);
        }
    }
}
