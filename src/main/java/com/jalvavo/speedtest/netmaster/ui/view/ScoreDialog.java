/*
 * Shows a five-star rating dialog and reports the chosen score to a ScoreListener. The constructor
 * inflates the content view. show2 builds the dialog once, sizes and places it, and 500 ms later
 * starts an intro in which the stars light up one after another. After the intro, a star tap sets
 * rating, and the end of that star's animation calls onRatingSubmitted or onFiveStarSubmitted,
 * which pass rating to the listener. Cancelling reports 0 instead. The helper classes in this
 * package read and write the package-visible fields directly.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

public class ScoreDialog {
    private View contentView;
    /**
     * Null until the first show2; it is created only once per ScoreDialog.
     */
    Dialog dialog;

    private final Context context;
    ImageView star1, star2, star3, star4, star5;
    LinearLayout starsLayout;
    /**
     * True during the intro chain. ResetStarsTask sets it false, after which animation ends submit
     * the score.
     */
    boolean starsActive;
    /**
     * Stays 0 until a star tap sets it; the star one to four click listeners set 1 to 4.
     */
    int rating = 0;
    TextView messageView;

    final Handler handler;
    ScoreListener listener;

    public ScoreDialog(Context context, ScoreListener listener) {
        this.context = context;
        // No-arg Handler, bound to the constructing thread's Looper; it runs the intro and reset
        // delays.
        handler = new Handler();
        this.listener = listener;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; show2 later hands it to the dialog as its view.
        contentView = inflater.inflate(R.layout.dialog_score_b, null);
        star1 = (ImageView) contentView.findViewById(R.id.iv_score1);
        star2 = (ImageView) contentView.findViewById(R.id.iv_score2);
        star3 = (ImageView) contentView.findViewById(R.id.iv_score3);
        star4 = (ImageView) contentView.findViewById(R.id.iv_score4);
        star5 = (ImageView) contentView.findViewById(R.id.iv_score5);

        starsLayout = (LinearLayout) contentView.findViewById(R.id.ll_stars);
        messageView = (TextView) contentView.findViewById(R.id.dialog_score_msg);

        rating = 0;
    }

    public void show2() {
        // Builder, sizing and intro setup run only on the first call. Later calls just reshow the
        // same dialog.
        if (null == dialog) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AlertDialog);
            dialogBuilder.setView(contentView);
            dialogBuilder.setOnCancelListener(new ScoreCancelListener(this));
            dialog = dialogBuilder.create();

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Width is 77% of the display width and the top offset is 5% of its height. On a
            // 1080×1920 display that gives (int) 831.6 = 831 pixels wide and 96 pixels down.
            lp.width = (int) (display.getWidth() * 0.77);
            lp.gravity = Gravity.TOP;
            lp.y = (int) (display.getHeight() * 0.05);
            dialog.getWindow().setAttributes(lp);

            dialog.setCanceledOnTouchOutside(true);

            // Records in prefs that the dialog was shown. This happens at build time, before show
            // is called.
            WifiBoosterPrefs.getInstance().setScoreDialogHasShowed(true);

            // Set before the delayed first-star task runs, so each intro animation end lights the
            // next star.
            starsActive = true;
            handler.postDelayed(new ShowFirstStarTask(this), 500);
            starsLayout.setOnClickListener(new ScoreClickListener(this));
        }
        // The isShowing check avoids calling show again on a dialog that is already on screen.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void setMessage(String message, int initType) {
        messageView.setText(message);
        // Only initType 2 checks for overflow; any other value just sets the text.
        if (initType == 2) {
            checkTextOverflow(messageView);
        }
    }

    private void checkTextOverflow(TextView tvWithContent) {
        // The listener runs after the next layout pass, when the TextView has a real width to
        // measure against.
        tvWithContent.getViewTreeObserver().addOnGlobalLayoutListener(new TextOverflowListener(this, tvWithContent));
    }

    /**
     * Each star animation gets its own StarAnimationListener, which decides when the animation
     * ends whether to continue the intro or submit.
     */
    public void animateStar(Dialog dialog, ImageView star) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.star_show);
        anim.setAnimationListener(new StarAnimationListener(this, star, dialog));
        star.startAnimation(anim);
    }

    /**
     * Reports the current rating, then shows the toast; the toast appears even after
     * clearListener.
     */
    public void onRatingSubmitted() {
        if (listener != null) {
            listener.onScoreSelected(rating);
        }
        Toast.makeText(context, context.getString(R.string.dialog_score_toast_msg), Toast.LENGTH_LONG).show();
    }

    /**
     * Same as onRatingSubmitted, but first opens the update URL from prefs through
     * AppUtil.openStoreLink.
     */
    public void onFiveStarSubmitted() {
        AppUtil.openStoreLink(this.context, WifiBoosterPrefs.getInstance().getSoftwareUpdateUrl());
        if (listener != null) {
            listener.onScoreSelected(rating);
        }
        Toast.makeText(context, context.getString(R.string.dialog_score_toast_msg), Toast.LENGTH_LONG).show();
    }

    /**
     * Does nothing before show2 or when the dialog is already hidden.
     */
    public void dismiss() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface ScoreListener {
        void onScoreSelected(int rating);
    }

    /**
     * After this, neither the cancel score 0 nor a submitted rating reaches any listener.
     */
    public void clearListener() {
        listener = null;
    }

}
