/*
 * Click handler that gives the full five-star rating: it reaches the score dialog through
 * host.animationListener, turns all five stars yellow, animates the fifth star and stores rating
 * 5.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.view.View;

import com.jalvavo.speedtest.netmaster.R;

class StarRatingClickListener implements View.OnClickListener {

    final ResetStarsTask host;

    StarRatingClickListener(ResetStarsTask host) {
        this.host = host;
    }


    @Override
    public void onClick(View v) {
        host.animationListener.scoreDialog.star1.setImageResource(R.drawable.star_yellow);
        host.animationListener.scoreDialog.star2.setImageResource(R.drawable.star_yellow);
        host.animationListener.scoreDialog.star3.setImageResource(R.drawable.star_yellow);
        host.animationListener.scoreDialog.star4.setImageResource(R.drawable.star_yellow);
        host.animationListener.scoreDialog.star5.setImageResource(R.drawable.star_yellow);
        // animateStar receives the dialog held by the animation listener along with the fifth
        // star.
        host.animationListener.scoreDialog.animateStar(host.animationListener.dialog, host.animationListener.scoreDialog.star5);
        host.animationListener.scoreDialog.rating = 5;
    }
}
