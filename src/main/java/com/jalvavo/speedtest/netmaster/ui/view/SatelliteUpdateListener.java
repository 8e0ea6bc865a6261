/*
 * Feeds each animator frame into the satellite view: the animated Integer becomes a new
 * EmojiParticle queued with addMessage, so the animator must produce int values or the cast fails.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.animation.ValueAnimator;

import com.jalvavo.speedtest.netmaster.model.EmojiParticle;

class SatelliteUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final EarthAndSatellite satellite;

    SatelliteUpdateListener(EarthAndSatellite satellite) {
        this.satellite = satellite;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        satellite.addMessage(new EmojiParticle(value));
    }
}
