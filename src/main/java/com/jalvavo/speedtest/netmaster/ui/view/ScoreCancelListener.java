/*
 * Registered by show2 as the dialog's cancel listener. A back press or an outside touch reports
 * score 0 to the ScoreDialog listener, unless clearListener has run, and then logs the cancel.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.DialogInterface;

import com.jalvavo.speedtest.netmaster.log.AppLogger;

class ScoreCancelListener implements DialogInterface.OnCancelListener {
    final ScoreDialog scoreDialog;

    ScoreCancelListener(ScoreDialog scoreDialog) {
        this.scoreDialog = scoreDialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (scoreDialog.listener != null) {
            scoreDialog.listener.onScoreSelected(0);
        }
        AppLogger.log("score", "score dialog onCancel ");
    }


}
