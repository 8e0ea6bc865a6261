/*
 * Click handler that show2 sets on the star row during the intro. It reads starsActive, and
 * ResetStarsTask removes it.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.view.View;

class ScoreClickListener implements View.OnClickListener {
    final ScoreDialog scoreDialog;

    ScoreClickListener(ScoreDialog scoreDialog) {
        this.scoreDialog = scoreDialog;
    }

    @Override
    public void onClick(View v) {
        if (!scoreDialog.starsActive) {
        }
    }
}
