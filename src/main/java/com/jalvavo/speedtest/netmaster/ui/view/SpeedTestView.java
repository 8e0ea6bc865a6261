/*
 * Draws a speed gauge: a white 290-degree arc, a centre dot, a faint full ring and a needle at
 * drawingAngle. updateSpeed converts each reading to an angle between 125 and 365 degrees. It
 * queues EmojiParticle steps toward that angle with the inherited clearMessages and addMessage.
 * The view passes itself to setDataEdIn, and its onParticle callback copies in-range step angles
 * into drawingAngle, which onDraw reads.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.model.EmojiParticle;
import com.jalvavo.speedtest.netmaster.utils.ScreenUtils;

/**
 * 测速仪表盘
 */
public class SpeedTestView extends CustomView implements ParticleListener {

    private Paint arcPaint;
    private RectF arcBounds;
    private int saveCount;
    private float lastSpeed;
    private float lastRawValue;
    private float radius;
    private float centerDotRadius;
    private final float baseRadius = 106;
    private final float dotSize = 5;
    private final float strokeDp = 1;
    private float strokeWidth;
    /**
     * Needle angle in degrees on the arc's scale, from 125 at the arc start up to 365. onParticle
     * and resetPointer are the only methods that write it.
     */
    private float drawingAngle = 125f;
    private float startAngle = drawingAngle;

    // 测速对外接口刷新数据
    private OnPointerChangeListener pointerListener = null;
    /**
     * Only prepares drawing. It enables onDraw, converts the dp sizes, passes this view to
     * setDataEdIn and builds the paint. Every constructor reaches it through the three-argument
     * one.
     */
    private void startSendThread(){
        setWillNotDraw(false);

        radius = ScreenUtils.dpToPx(baseRadius);
        centerDotRadius = ScreenUtils.dpToPx(dotSize);
        strokeWidth = ScreenUtils.dpToPx(strokeDp);
        setDataEdIn(this);
        // The bounds are inset by the stroke width so the stroke stays inside radius around the
        // translated origin.
        arcBounds = new RectF( -(radius-strokeWidth), -(radius-strokeWidth), radius-strokeWidth, radius-strokeWidth);

        // Init arc paint.
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setColor( getResources().getColor( R.color.white) );

    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        saveCount = canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);

        // After the 125-degree rotation, the arc sweeps from 125 to 415 in screen angles. This
        // leaves a 70-degree gap at the bottom.
        canvas.rotate( 125f );
        canvas.drawArc(arcBounds, 0f, 290f, false, arcPaint);
        arcPaint.setStyle( Paint.Style.FILL );
        canvas.drawCircle( 0f, 0f, centerDotRadius, arcPaint );
        arcPaint.setAlpha( 15 );
        canvas.drawArc( arcBounds, 0f, 360f, false, arcPaint );
        canvas.restoreToCount(saveCount);
        // restoreToCount undid the translation, so the centre is translated again for the needle.
        saveCount = canvas.save();

        arcPaint.setStyle( Paint.Style.STROKE);
        arcPaint.setAlpha( 255 );
        canvas.translate(getWidth() / 2f, getHeight() / 2f);
        // The needle is drawn pointing up (screen angle 270), so rotating by drawingAngle - 270
        // places it at screen angle drawingAngle on the arc. 365 lies 240 degrees along the arc.
        canvas.rotate((drawingAngle - 270f),0f,0f );
        // The needle runs from a quarter radius behind the centre to centerDotRadius short of the
        // outer radius.
        canvas.drawLine(0f, radius/4, 0f, -(radius - centerDotRadius), arcPaint );

    }

    public void setOnPointerChangeListener( OnPointerChangeListener l ){
        pointerListener = l;
    }

    public interface OnPointerChangeListener{
        void onSpeedChanged(float speed);
    }

    public SpeedTestView(Context context) {
        this(context, null);
    }

    public SpeedTestView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedTestView(Context context, AttributeSet attrs, int defStyle) {
        super( context, attrs, defStyle );
        startSendThread();

    }

    /**
     * Converts rawSpeed to speed = rawSpeed / 1024 * 8, maps it to an angle and queues needle
     * steps. A repeat of the last speed, or a speed above 102400, is ignored.
     */
    public synchronized void updateSpeed(float rawSpeed) {


        float speed = (rawSpeed / 1024f) * 8;
        if (lastSpeed != speed) {
            if (speed > 1024 * 100) {
                return;
            }
            lastSpeed = speed;

            // Each band adds 40 degrees: 0-512, 512-1024, 1024-5120, 5120-20480, 20480-51200 and
            // 51200-102400. For example, rawSpeed 262144 gives speed 2048 and angle 205 + 40 *
            // 1024 / 4096 = 215.
            float tempAngle = 0;
            // 125 ~ 365
            if (speed <= 512) {
                tempAngle = 125 + 40 * speed / 512f;
            }else if(speed <= 1024){
                tempAngle = 165+  40*(speed-512) / 512f;
            } else if (speed <= 1024*5) {
                tempAngle = 205+40 * (speed - 1024) / (1024 * 4f);
            }else if(speed <= 1024*20){
                tempAngle = 245+40*(speed-1024*5) / (1024 * 15f);
            } else if (speed <= 1024*50) {
                tempAngle = 285+40*(speed-1024*20) / (1024 * 30f);
            }else if(speed <= 1024*100){
                tempAngle = 325+40*(speed-1024*50) / (1024 * 50f);
            }


            float roateAngle = Math.abs( drawingAngle - tempAngle );
            AppLogger.debug("updateView",("mDrawingAngle = " + drawingAngle+", tempAngle = "+tempAngle+", roateAngle = "+roateAngle));
            // Moves of more than 200 degrees are dropped without notifying the listener or queuing
            // steps.
            if( roateAngle > 200 )
                return;

            // The listener receives the raw value, not the converted speed.
            if( pointerListener != null )
                pointerListener.onSpeedChanged( rawSpeed );

            // Drop queued pointer steps before adding new ones.
            clearMessages();

            // Short moves get 8 steps and longer ones 20. For example, from 125 to 165 the 8 steps
            // are 130, 135, ... 165, followed by one more particle at exactly tempAngle.
            if(roateAngle < 50){
                for(int it=0;it<8;++it) {
                    EmojiParticle emojiParticle = new EmojiParticle();
                    if(drawingAngle >= tempAngle) {
                        emojiParticle.setAngle(  drawingAngle - roateAngle/8 * (it+1));
                    }else
                        emojiParticle.setAngle(  drawingAngle + roateAngle/8 * (it+1));
                    emojiParticle.setSpeed(  speed/1000    );
                    addMessage(emojiParticle);
                }
            }else {
                for (int it = 0; it < 20; ++it) {
                    EmojiParticle emojiParticle = new EmojiParticle();
                    if(drawingAngle >= tempAngle) {
                        emojiParticle.setAngle(  drawingAngle - roateAngle/20 * (it+1));
                    }else
                        emojiParticle.setAngle(  drawingAngle + roateAngle/20 * (it+1));
                    emojiParticle.setSpeed(  speed/1000    );
                    addMessage(emojiParticle);
                }
            }

            // 实际点
            EmojiParticle emojiParticle = new EmojiParticle(tempAngle , speed/1000  );
            addMessage(emojiParticle);
            lastRawValue = rawSpeed;
        }
    }

    @Override
    public void onParticle( EmojiParticle ep ) {
        AppLogger.debug("dataEd", "mDrawingAngle = " + ep.getAngle() );
        // Angles outside 125 to 365 (the range updateSpeed produces) are not applied and leave
        // the pointer where it was.
        if( ep.getAngle() >= 125f && ep.getAngle() <= 365f ){
            drawingAngle = ep.getAngle();
        }
    }

    /**
     * Puts the pointer back to zero and drops pending steps, ready for a new test. The consumer is
     * started again in case stopAnimation ended it after an earlier test (rescan).
     */
    public void resetPointer() {
        clearMessages();
        drawingAngle = 125f;
        // lastSpeed is cleared so the first reading of the next test is not skipped as unchanged.
        lastSpeed = 0;
        start2();
        postInvalidate();
    }

    public void stopAnimation() {
        stop();
    }

    @Override
    public void start2() {
        super.start2();
    }

    @Override
    public void resume() {
        super.resume();
    }
}
