/*
 * Draws pulsing circles centred in the view, advancing one frame per onDraw. Two filled circles
 * take turns, each growing over frames 0-80 with fading alpha, and two stroked rings grow over
 * frames 0-120. A filled circle that passes frame 11 switches on the ring of the same number.
 * Frames are paced by SignalBoostHandler, which startAnimation sends message 0 and stopAnimation
 * clears. Both methods also update the finish flag in WifiBoosterPrefs.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.log.AppLogger;
import com.jalvavo.speedtest.netmaster.utils.ScreenUtils;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;

/**
 * Pulsing ring animation shown while the signal is boosted.
 */

public class SignalBoostView extends View {

    /**
     * The four ring "radius" fields are frame counters: fill counters run 0-80 and stroke counters
     * 0-120. Pixel radii are derived from them in the draw helpers.
     */
    int canvasWidth;int canvasHeight;int pulseCount;int frameCount;boolean pulseOneEnabled;boolean pulseTwoEnabled;boolean fillOneActive;boolean fillTwoActive;boolean strokeOneActive;boolean strokeTwoActive;boolean running;boolean paused;private Handler handler;Paint fillPaint;Paint strokePaint;Paint centerPaint;Paint backgroundPaint;float maxStrokeRadius;float maxFillRadius;private int strokeRingOneRadius;private int strokeRingTwoRadius;private int fillRingOneRadius;private int fillRingTwoRadius;

    public SignalBoostView(Context context) {
        this(context, null);
    }

    public SignalBoostView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        AppLogger.log("signal view context: width: ",""+canvasWidth);
    }

    public SignalBoostView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pulseCount = 0;
        frameCount = 0;
        pulseOneEnabled = true;
        pulseTwoEnabled = true;
        fillOneActive = true;
        fillTwoActive = false;
        strokeOneActive = true;
        strokeTwoActive = false;
        paused = false;
        handler = new SignalBoostHandler(this);
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(R.color.white));
        fillPaint.setAntiAlias(true);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(ScreenUtils.dpToPx(1));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(getResources().getColor(R.color.white));
        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(0xffffffff);
        backgroundPaint = new Paint();
        // Sized from the screen width, not the view. A 1080 px wide screen gives a stroke maximum
        // of 405 and a fill maximum of 270.
        maxStrokeRadius = ScreenUtils.widthPixels * 3 / 8.0f;
        maxFillRadius = ScreenUtils.widthPixels / 4.0f;
        // The first pulses start mid-cycle: ring one at frame 60 and fill one at frame 26.
        strokeRingOneRadius = 60;
        fillRingOneRadius = 26;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        AppLogger.log("signal view: width: ",""+canvasWidth);
        AppLogger.log("signal view: height: ",""+canvasHeight);

        if (fillOneActive){
            if (fillRingOneRadius > 11){
                strokeOneActive = true;
            }
            drawFillRing(canvas, fillRingOneRadius);
            // The handover happens within the same onDraw, so the other fill circle draws its
            // frame 0 in this same pass.
            if (fillRingOneRadius >= 80){
                fillRingOneRadius = 0;
                fillOneActive = false;
                fillTwoActive = true;
            } else{
                fillRingOneRadius += 1;
            }
        }
        if (fillTwoActive){
            if (fillRingTwoRadius > 11){
                strokeTwoActive = true;
            }
            drawFillRing(canvas, fillRingTwoRadius);
            if (fillRingTwoRadius >= 80){
                fillRingTwoRadius = 0;
                fillTwoActive = false;
                fillOneActive = true;
            } else{
                fillRingTwoRadius += 1;
            }
        }
        // Unlike the fills, a stroke ring stops after frame 120 and waits for its fill circle to
        // pass frame 11 again.
        if (strokeOneActive){
            drawStrokeRing(canvas, strokeRingOneRadius);
            if (strokeRingOneRadius >= 120){
                strokeRingOneRadius = 0;
                strokeOneActive = false;
            } else{
                strokeRingOneRadius += 1;
            }
        }

        if (strokeTwoActive){
            drawStrokeRing(canvas, strokeRingTwoRadius);
            if (strokeRingTwoRadius >= 120){
                strokeRingTwoRadius = 0;
                strokeTwoActive = false;
            } else{
                strokeRingTwoRadius += 1;
            }
        }
    }

    private void drawFillRing(Canvas canvas, int frame){
        // Alpha out of 255: it ramps from 0 to 64 over frames 0-2 (32 at frame 1), holds 64
        // through frame 21, fades to 0 by frame 52 (32 at frame 37), and stays invisible up to
        // frame 80. The radius grows linearly to maxFillRadius at frame 80.
        if (frame <= 2){
            fillPaint.setAlpha((int) (frame * 64 / 2.0f));
        } else if (frame >= 22 && frame <= 52){
            fillPaint.setAlpha((int) ((52 - frame) * 64 / 30.0f));
        } else if (frame > 52 && frame <= 80){
            fillPaint.setAlpha(0);
        } else{
            fillPaint.setAlpha(64);
        }
        canvas.drawCircle(canvasWidth / 2, canvasHeight / 2, maxFillRadius * (frame * 1.0f / 80.0f), fillPaint);
    }

    private void drawStrokeRing(Canvas canvas, int frame){
        // Alpha ramps from 0 toward 100 over frames 0-29 (50 at frame 15), holds 100 through 60,
        // then falls as (121 - frame) * 100 / 60, reaching 1 at frame 120. The radius grows from
        // 0.2 to 1.2 times maxStrokeRadius.
        if (frame < 30){
            strokePaint.setAlpha((int) (frame * 100 / 30.0f));
        } else if (frame > 60){
            strokePaint.setAlpha((int) ((120 - frame + 1) * 100 / 60.0f));
        } else{
            strokePaint.setAlpha(100);
        }
        canvas.drawCircle(canvasWidth / 2, canvasHeight / 2, maxStrokeRadius * (0.2f + frame * 1.0f / 120.0f), strokePaint);
    }

    public void startAnimation(){
        running = true;
        handler.sendEmptyMessage(0);
        WifiBoosterPrefs.getInstance().setSignalBoostViewNeedFinish(false);
    }

    public void stopAnimation(){
        running = false;
        // Dropping the queued message 0 stops further frames from the handler. The ring counters
        // and active flags are not reset, so a restart continues from the current frame.
        handler.removeMessages(0);
        pulseCount = 0;
        frameCount = 0;
        pulseOneEnabled = true;
        pulseTwoEnabled = true;
        WifiBoosterPrefs.getInstance().setSignalBoostViewNeedFinish(true);

    }
}
