/*
 * Runs 500 ms after show2 builds the dialog. It lights and animates the first star, which starts
 * StarAnimationListener's chain through the remaining stars.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import com.jalvavo.speedtest.netmaster.R;

class ShowFirstStarTask implements Runnable {
    final ScoreDialog scoreDialog;

    ShowFirstStarTask(ScoreDialog scoreDialog) {
        this.scoreDialog = scoreDialog;
    }

    @Override
    public void run() {
        scoreDialog.star1.setImageResource(R.drawable.star_yellow);
        scoreDialog.animateStar(scoreDialog.dialog, scoreDialog.star1);
    }
}
