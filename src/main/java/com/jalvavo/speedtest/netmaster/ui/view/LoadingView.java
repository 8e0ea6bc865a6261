/*
 * Draws a spinner arc with a dot at each end that alternately grows and shrinks while turning
 * clockwise. onDraw paints the current arc, advances the angles, and posts a message to
 * FrameHandler, which raises speed and invalidates, so each frame schedules the next. expanding
 * selects the phase, and each switch between phases resets speed, builds new paints and holds
 * briefly.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class LoadingView extends View {

    private Paint arcPaint;
    private Paint dotPaint;
    private int strokeWidth = 10;
    private RectF arcBounds;
    private float startAngle;
    private float sweepAngle;
    private boolean expanding;
    private int speed;
    private int radius;
    private int diameter;
    private int stepSize;
    private float totalSweep;
    private int[] colors = {0xFF009688, 0xFF009688, 0xFF009688, 0xFF009688};
    /**
     * Created without a looper argument, so it runs on the looper of the thread that constructs
     * the view.
     */
    private Handler handler = new FrameHandler();

    public LoadingView(Context context) {
        super(context);
        initPaints();
        startAngle = 0;
        sweepAngle = 10;
        speed = 1;
        expanding = true;
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        startAngle = 0;
        sweepAngle = 10;
        speed = 1;
        expanding = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (arcBounds == null) {
            // Uses the smaller side as the diameter. It is computed only on the first draw, so
            // later size changes are not picked up.
            diameter = canvas.getWidth() - canvas.getHeight() > 0 ? canvas.getHeight() : canvas.getWidth();
            radius = diameter / 2 - strokeWidth;
            arcBounds = new RectF(strokeWidth, strokeWidth, diameter - strokeWidth, diameter - strokeWidth);
        }
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint);

        // Dots of radius strokeWidth / 2 (5 px) sit on both arc ends, giving the arc round ends.
        float[] point = getPointOnCircle(startAngle);
        canvas.drawCircle(point[0], point[1], strokeWidth / 2, dotPaint);

        point = getPointOnCircle(startAngle + sweepAngle);
        canvas.drawCircle(point[0], point[1], strokeWidth / 2, dotPaint);

        // Growing phase: the start moves 8° per frame while the end moves speed² / 5 in integer
        // maths. That is 0 at speed 1 and 2, 1 at speed 3 and 5 at speed 5, and from speed 7 (49 /
        // 5 = 9) the end outruns the start.
        if (expanding) {
            startAngle = startAngle + 8;
            stepSize = (speed * speed) / 5;
            totalSweep += stepSize;
            sweepAngle = totalSweep - startAngle;
            // This test is the same as end minus start above 300°. The sweep is clamped to 300,
            // and the next frame waits 50 ms instead of 25.
            if (totalSweep - 360 - startAngle > -60) {
                expanding = false;
                speed = 1;
                totalSweep = startAngle + 360 - 60;
                sweepAngle = totalSweep - startAngle;
                initPaints();
                handler.sendEmptyMessageDelayed(0, 50);
                return;
            }
        } else {
            totalSweep += 8;
            // Shrinking phase: the end moves 8° while the start moves 30 - 20 / speed in integer
            // maths (10 at speed 1, 20 at 2, 24 at 3, nearing 30). The arc closes until it is
            // under 30°, then it is set to 30° and held for 80 ms.
            stepSize = -(20 / speed) + 30;
            startAngle += stepSize;
            sweepAngle = totalSweep - startAngle;
            if (totalSweep - startAngle < 30) {
                expanding = true;
                speed = 1;
                startAngle = totalSweep - 30;
                sweepAngle = totalSweep - startAngle;
                initPaints();
                handler.sendEmptyMessageDelayed(0, 80);
                return;
            }
        }
        handler.sendEmptyMessageDelayed(0, 25);
    }

    private void initPaints() {
        int color = colors[new Random().nextInt(colors.length - 1)];

        arcPaint = new Paint();
        arcPaint.setColor(color);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(strokeWidth);

        dotPaint = new Paint();
        dotPaint.setColor(color);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);
        dotPaint.setStrokeWidth(1);
    }

    /**
     * The quadrant cases amount to the centre plus (cos a, sin a) times radius, with y growing
     * downward to match drawArc. For a 100 px canvas the centre is (50, 50) and the radius is 40,
     * so 90° gives (50, 90).
     */
    private float[] getPointOnCircle(float angle) {
        float[] coordinate = new float[2];

        float baseAngle = angle % 360;
        if (baseAngle < 90) {
            coordinate[0] = (float) (diameter / 2 + Math.cos(toRadians(baseAngle)) * radius);
            coordinate[1] = (float) (diameter / 2 + Math.sin(toRadians(baseAngle)) * radius);
        } else if (baseAngle < 180) {
            coordinate[0] = (float) (diameter / 2 - Math.cos(toRadians(180 - baseAngle)) * radius);
            coordinate[1] = (float) (diameter / 2 + Math.sin(toRadians(180 - baseAngle)) * radius);
        } else if (baseAngle < 270) {
            coordinate[0] = (float) (diameter / 2 - Math.cos(toRadians(baseAngle - 180)) * radius);
            coordinate[1] = (float) (diameter / 2 - Math.sin(toRadians(baseAngle - 180)) * radius);
        } else {
            coordinate[0] = (float) (diameter / 2 + Math.cos(toRadians(360 - baseAngle)) * radius);
            coordinate[1] = (float) (diameter / 2 - Math.sin(toRadians(360 - baseAngle)) * radius);
        }

        return coordinate;
    }

    private double toRadians(float angle) {
        return angle * Math.PI / 180;
    }

    class FrameHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // speed grows once per frame, speeding up whichever end is moving in the current
            // phase.
            speed++;
            postInvalidate();
        }
    }
}
