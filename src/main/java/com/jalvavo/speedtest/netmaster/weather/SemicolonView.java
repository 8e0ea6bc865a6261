/*
 * Draws a one-dp, half-transparent white diagonal line over whatever the base View draws.
 */
package com.jalvavo.speedtest.netmaster.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalvavo.speedtest.netmaster.utils.DensityUtils;

/**
 * 绘制一条从左下到右上的半透明白色斜线
 */

public class SemicolonView extends View{
    public SemicolonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SemicolonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SemicolonView(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // A new Paint is built on each draw, with the 1 dp stroke converted to pixels.
        Paint paint = new Paint();
        paint.setStrokeWidth(DensityUtils.dpToPx(1.0F));
        paint.setStyle(Paint.Style.FILL);
        // Alpha 0x80 is 128 of 255, about half opaque.
        paint.setColor(Color.parseColor("#80ffffff"));
        // Runs from (0, height) to (width, 0), e.g. a 40x20 view gets a line from (0, 20) to (40,
        // 0).
        canvas.drawLine(0,getHeight(),getWidth(),0,paint);
    }
}
