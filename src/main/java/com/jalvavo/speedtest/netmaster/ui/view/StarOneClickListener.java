/*
 * Tap handler that ResetStarsTask installs on star 1. It turns star 1 yellow, greys stars 2 to 5,
 * animates star 1 and stores rating 1. The end of that animation then submits the rating and
 * dismisses the dialog.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.view.View;

import com.jalvavo.speedtest.netmaster.R;

class StarOneClickListener implements View.OnClickListener {
    final ResetStarsTask task;
    StarOneClickListener(ResetStarsTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        task.animationListener.scoreDialog.star1.setImageResource(R.drawable.star_yellow);
        task.animationListener.scoreDialog.star2.setImageResource(R.drawable.star_grey);
        task.animationListener.scoreDialog.star3.setImageResource(R.drawable.star_grey);
        task.animationListener.scoreDialog.star4.setImageResource(R.drawable.star_grey);
        task.animationListener.scoreDialog.star5.setImageResource(R.drawable.star_grey);
        task.animationListener.scoreDialog.animateStar(task.animationListener.dialog, task.animationListener.scoreDialog.star1);
        // Assigned after the animation starts, but the end callback comes later on the same
        // thread, so the submitted rating is 1.
        task.animationListener.scoreDialog.rating = 1;
    }
}
