/*
 * Ends the rating dialog's intro. It greys all five stars, gives each one its own click listener,
 * clears starsActive and removes the row's click listener. StarAnimationListener posts it 700 ms
 * after star 5's intro animation ends. The task passes itself to the click listeners so they can
 * reach the dialog.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import com.jalvavo.speedtest.netmaster.R;

class ResetStarsTask implements Runnable {
    final StarAnimationListener animationListener;

    ResetStarsTask(StarAnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    @Override
    public void run() {
        animationListener.scoreDialog.star1.setImageResource(R.drawable.star_grey);
        animationListener.scoreDialog.star2.setImageResource(R.drawable.star_grey);
        animationListener.scoreDialog.star3.setImageResource(R.drawable.star_grey);
        animationListener.scoreDialog.star4.setImageResource(R.drawable.star_grey);
        animationListener.scoreDialog.star5.setImageResource(R.drawable.star_grey);

        animationListener.scoreDialog.star1.setOnClickListener(new StarOneClickListener(this));
        animationListener.scoreDialog.star2.setOnClickListener(new StarTwoClickListener(this));
        animationListener.scoreDialog.star3.setOnClickListener(new StarThreeClickListener(this));
        animationListener.scoreDialog.star4.setOnClickListener(new StarFourClickListener(this));
        animationListener.scoreDialog.star5.setOnClickListener(new StarRatingClickListener(this));

        // From here on, StarAnimationListener treats an animation end as a submitted rating
        // instead of lighting the next star.
        animationListener.scoreDialog.starsActive = false;
        animationListener.scoreDialog.starsLayout.setOnClickListener(null);
    }
}
