/*
 * Runs when the home ad animation ends. If the fragment marks an interstitial as ready, it shows
 * that ad. Otherwise it drops the interstitial listener and opens MusicAdActivity. Both branches
 * then hide loadingRock.
 */
package com.jalvavo.speedtest.netmaster.ui.home;

import android.animation.Animator;
import android.content.Intent;
import android.view.View;

import com.jalvavo.speedtest.netmaster.adlibary.AdManager;
import com.jalvavo.speedtest.netmaster.ui.activity.MusicAdActivity;
import com.hawk.android.adsdk.ads.HkAdListener;

class HomeAdAnimatorListener implements Animator.AnimatorListener
{
    final FunctionFragment home ;
    HomeAdAnimatorListener (FunctionFragment fragment) {
        this.home = fragment;
    }

    public void onAnimationCancel (Animator animator) {

    }

    public void onAnimationEnd (Animator animator) {
        // interstitialReady is set to true by HomeAdListener.onAdLoaded, so this branch runs only
        // if the ad finished loading before the animation ended.
        if (home.interstitialReady) {
            AdManager.checkNow ().showInterstitial (FunctionFragment.INTERSTITIAL_AD_ID, (HkAdListener) null);
            // Click records are cleared only after an interstitial has been shown.
            AdManager.checkNow ().clearClickRecords ();
        } else {
            AdManager.checkNow ().clearInterstitialListener (FunctionFragment.INTERSTITIAL_AD_ID);
            home.startActivity (new Intent (home.getContext (), MusicAdActivity.class));
        }
        home.loadingRock.setVisibility (View.GONE);
    }

    public void onAnimationRepeat (Animator animator) {
    }

    public void onAnimationStart (Animator animator) {
    }
}
