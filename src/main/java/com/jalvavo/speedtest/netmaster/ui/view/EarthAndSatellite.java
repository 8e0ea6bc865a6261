/*
 * Draws an earth bitmap with an optional tilted elliptical orbit and a satellite dot on it. mode
 * picks the look: 0 shows only a dimmed earth, MODE_FLOATING a dashed orbit, and MODE_ESTABLISHED
 * a solid white one. setVirtual changes mode and restyles the paints through startSendThread,
 * while resume and pause start or cancel the animator to match. The dot's angle is progress, set
 * by onParticle from each particle's value.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.model.EmojiParticle;
import com.jalvavo.speedtest.netmaster.utils.ScreenUtils;

public class EarthAndSatellite extends CustomView implements ParticleListener{

    private final static int MODE_FLOATING = 1;
    private final static int MODE_ESTABLISHED = 2;

    private Context appContext;
    private Paint pathPaint;
    private Paint satellitePaint;
    private Paint strokePaint;
    private RectF arcRect;
    private Rect earthRect;
    private float progress = 0;
    private int saveCount;
    private int mode;
    private Bitmap earthBitmap;
    private ValueAnimator animator;

    public EarthAndSatellite(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDataEdIn(this);
        appContext = context.getApplicationContext();
        strokePaint = new Paint();
        strokePaint.setColor(appContext.getResources().getColor(R.color.white));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(ScreenUtils.dpToPx(2f));
        strokePaint.setAntiAlias(true);

        // Both paints must exist before startSendThread runs, and that call also creates the
        // animator that resume later uses without a null check.
        pathPaint = new Paint();
        satellitePaint = new Paint();
        satellitePaint.setAntiAlias(true);

        startSendThread();

        arcRect = new RectF(0, 0, ScreenUtils.dpToPx(210), ScreenUtils.dpToPx(50));

        earthBitmap = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_vpn_earth);
        // Used as both the source and the destination rectangle, so the bitmap is cropped to this
        // square and drawn unscaled.
        earthRect = new Rect(0, 0, ScreenUtils.dpToPx(172), ScreenUtils.dpToPx(172));

    }
    public EarthAndSatellite(Context context) {
        this(context, null);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // The back half of the orbit (180° to 360°) is drawn before the earth so the bitmap covers
        // it. The canvas is shifted down 80 dp, then tilted 30° counterclockwise about the ellipse
        // centre (105, 25) dp.
        if (mode != 0){
            saveCount = canvas.save();

            canvas.translate(0, ScreenUtils.dpToPx(80));
            canvas.rotate(-30, ScreenUtils.dpToPx(105), ScreenUtils.dpToPx(25));

            canvas.drawArc(arcRect, 180, 180, false, pathPaint);
            // With the 16 dp round cap, a 0.1° arc shows as a dot. A progress of 250 or -20 lands
            // on the back half and is drawn here.
            if (progress>180||progress<0){
                canvas.drawArc(arcRect, progress, 0.1f, false, satellitePaint);
            }
            canvas.restoreToCount(saveCount);
        }

        saveCount = canvas.save();
        canvas.translate(ScreenUtils.dpToPx(19), ScreenUtils.dpToPx(19));

        // strokePaint only sets the alpha here: 153 of 255 (60%) in mode 0, and full otherwise.
        canvas.drawBitmap(earthBitmap, earthRect, earthRect, strokePaint);
        if (mode != 0){
            // Undoes the earth offset, then repeats the orbit transform for the front half. That
            // half is drawn over the earth, along with the dot when progress is 0 to 180.
            canvas.restoreToCount(saveCount);

            canvas.translate(0, ScreenUtils.dpToPx(80));
            canvas.rotate(-30, ScreenUtils.dpToPx(105), ScreenUtils.dpToPx(25));

            canvas.drawArc(arcRect, 0, 180, false, pathPaint);

            if (progress>=0 && progress<=180){
                canvas.drawArc(arcRect, progress, 0.1f, false, satellitePaint);
            }
        }

    }

    /**
     * Starts the particle consumer that feeds onParticle; release stops it.
     */
    public void init() {
        start2();
    }

    public void release() {
        if (animator != null) {
            animator.cancel();
        }
        stop();
    }

    /**
     * mode is set before startSendThread so the paints get the new mode's style. A running
     * animator is cancelled first so that it restarts with the new duration and interpolator.
     */
    public void setVirtual(int flag){
        mode = flag;
        if (animator != null && animator.isRunning()){
            animator.cancel();
        }

        startSendThread();
        switch (flag){
            case 0:
                strokePaint.setAlpha(153);
                break;
            default:
                if (animator != null)
                animator.start();
                strokePaint.setAlpha(255);
                break;
        }
    }

    /**
     * The animator is built once and repeats from -45 to 315 forever. Per mode, only its
     * interpolator and duration change: 1500 ms accelerating when floating, 3500 ms linear when
     * established. In mode 0, pathPaint is left at its reset defaults.
     */
    private void startSendThread(){
        pathPaint.reset();

        if (animator == null){
            animator = new ValueAnimator();
            animator.addUpdateListener(new SatelliteUpdateListener(this));
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setIntValues(-45, 315);
        }

        if (mode == MODE_FLOATING){
            pathPaint.setPathEffect(new DashPathEffect(new float[]{ScreenUtils.dpToPx(10),
                    ScreenUtils.dpToPx(4)}, 0));
            pathPaint.setColor(appContext.getResources().getColor(R.color.virtual_path_color));
            satellitePaint.setColor(appContext.getResources().getColor(R.color.virtual_satellite_color));
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(1500);
        }else if(mode == MODE_ESTABLISHED){
            pathPaint.setColor(appContext.getResources().getColor(R.color.white));
            satellitePaint.setColor(appContext.getResources().getColor(R.color.white));
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(3500);
        }

        satellitePaint.setStrokeWidth(ScreenUtils.dpToPx(16));
        satellitePaint.setStyle(Paint.Style.STROKE);
        satellitePaint.setStrokeCap(Paint.Cap.ROUND);

        pathPaint.setStrokeWidth(ScreenUtils.dpToPx(2));
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setAntiAlias(true);
    }

    @Override
    public void resume() {
        super.resume();
        // In mode 0 the animator is stopped and the view is redrawn once so the orbit goes away.
        switch (mode){
            case MODE_FLOATING:
            case MODE_ESTABLISHED:
                if (!animator.isRunning()){
                    animator.start();
                }
                break;
            default:
                if (animator.isRunning()){
                    animator.cancel();
                }
                postInvalidate();
                break;
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (animator!= null && animator.isRunning()){
            animator.cancel();
        }
    }

    @Override
    public void onParticle(EmojiParticle particle) {
        progress = particle.getValue();
    }

}
