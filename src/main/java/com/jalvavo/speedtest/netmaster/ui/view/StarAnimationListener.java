/*
 * Drives the rating dialog's star sequence from animation-end events. While starsActive is true,
 * the end of one star's animation lights and animates the next star, so stars 1 to 5 light up in
 * order. After star 5, ResetStarsTask runs 700 ms later. Once starsActive is false, the end of a
 * tapped star's animation submits the score and dismisses the dialog.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.app.Dialog;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.jalvavo.speedtest.netmaster.R;

class StarAnimationListener implements Animation.AnimationListener {
    final ScoreDialog scoreDialog;
    final ImageView star;
    /**
     * The Dialog passed through animateStar. The tapped-star listeners reuse it, so later
     * animations dismiss the same dialog.
     */
    final Dialog dialog;

    StarAnimationListener(ScoreDialog scoreDialog, ImageView star, Dialog dialog) {
        this.scoreDialog = scoreDialog;
        this.star = star;
        this.dialog = dialog;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Intro phase: for example, the end of star 2's animation turns star 3 yellow and animates
        // it.
        if (scoreDialog.starsActive) {
            switch (star.getId()) {
                case R.id.iv_score1:
                    scoreDialog.star2.setImageResource(R.drawable.star_yellow);
                    scoreDialog.animateStar(dialog, scoreDialog.star2);
                    break;
                case R.id.iv_score2:
                    scoreDialog.star3.setImageResource(R.drawable.star_yellow);
                    scoreDialog.animateStar(dialog, scoreDialog.star3);
                    break;
                case R.id.iv_score3:
                    scoreDialog.star4.setImageResource(R.drawable.star_yellow);
                    scoreDialog.animateStar(dialog, scoreDialog.star4);
                    break;
                case R.id.iv_score4:
                    scoreDialog.star5.setImageResource(R.drawable.star_yellow);
                    scoreDialog.animateStar(dialog, scoreDialog.star5);
                    break;
                case R.id.iv_score5:
                    // Passes this listener so the reset task, and the click listeners it installs,
                    // can reach scoreDialog and dialog.
                    scoreDialog.handler.postDelayed(new ResetStarsTask(this), 700);
                    break;
            }
        } else {
            // Submit phase, reached only from a star tap after the reset.
            switch (star.getId()) {
                case R.id.iv_score1:
                    // Stars 1 to 4 submit through onRatingSubmitted, using the rating that the tap
                    // stored.
                    scoreDialog.onRatingSubmitted();
                    dialog.dismiss();
                    break;
                case R.id.iv_score2:
                    scoreDialog.onRatingSubmitted();
                    dialog.dismiss();
                    break;
                case R.id.iv_score3:
                    scoreDialog.onRatingSubmitted();
                    dialog.dismiss();
                    break;
                case R.id.iv_score4:
                    scoreDialog.onRatingSubmitted();
                    dialog.dismiss();
                    break;
                case R.id.iv_score5:
                    // Star 5 opens the store link before reporting the rating.
                    scoreDialog.onFiveStarSubmitted();
                    dialog.dismiss();
                    break;
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
