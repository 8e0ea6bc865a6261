/*
 * Tap handler that ResetStarsTask installs on star 2. It turns stars 1 and 2 yellow, greys stars 3
 * to 5, animates star 2 and stores rating 2. The end of that animation then submits the rating and
 * dismisses the dialog.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.view.View;

import com.jalvavo.speedtest.netmaster.R;

class StarTwoClickListener implements View.OnClickListener {
    final ResetStarsTask task;
    StarTwoClickListener(ResetStarsTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        task.animationListener.scoreDialog.star1.setImageResource(R.drawable.star_yellow);
        task.animationListener.scoreDialog.star2.setImageResource(R.drawable.star_yellow);
        task.animationListener.scoreDialog.star3.setImageResource(R.drawable.star_grey);
        task.animationListener.scoreDialog.star4.setImageResource(R.drawable.star_grey);
        task.animationListener.scoreDialog.star5.setImageResource(R.drawable.star_grey);
        task.animationListener.scoreDialog.animateStar(task.animationListener.dialog, task.animationListener.scoreDialog.star2);
        // Assigned after the animation starts, but the end callback comes later on the same
        // thread, so the submitted rating is 2.
        task.animationListener.scoreDialog.rating = 2;
    }
}
