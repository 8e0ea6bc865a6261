/*
 * Lays out children as a FrameLayout and draws a white corner-shaped guide line behind them, using
 * sizes converted from dp once per instance. All three constructors go through initPaints, which
 * turns on drawing and builds the line and text paints.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jalvavo.speedtest.netmaster.utils.AppUtil;

public class MonitorTipsLayout extends FrameLayout {

    private Paint linePaint;
    private TextPaint textPaint;
    private int lineColor = Color.WHITE;
    /**
     * Field initialisers run after the super constructor returns, so getContext() is already set
     * when these dp values are converted.
     */
    private int lineWidth = AppUtil.dpToPx(getContext(),1);
    private int textSize = AppUtil.dpToPx(getContext(),16);
    private int rightMargin = AppUtil.dpToPx(getContext(),55);

    private int topY = AppUtil.dpToPx(getContext(),25);
    private int bottomY = AppUtil.dpToPx(getContext(),100);

    public MonitorTipsLayout(Context context) {
        super(context);
        initPaints(null, 0);
    }

    public MonitorTipsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(attrs,0);
    }

    public MonitorTipsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        initPaints(attrs,defStyleAttr);
    }

    private void initPaints(AttributeSet attrs, int defStyle){
        // A layout skips onDraw unless it has a background; the guide line is drawn there.
        setWillNotDraw(false);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);

        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.WHITE);
        Typeface typeface = Typeface.create("fot_family_light",Typeface.NORMAL);
        textPaint.setTypeface(typeface);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top,right,bottom);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // The x positions come from the screen width, not the view's width. On a 1000 px screen,
        // the horizontal line runs at topY from 600 to 1000 minus rightMargin, and the vertical
        // line drops from (600, topY) to bottomY.
        canvas.drawLine(AppUtil.getScreenWidth() * 0.6f,topY,AppUtil.getScreenWidth() - rightMargin,topY,linePaint);
        canvas.drawLine(AppUtil.getScreenWidth() * 0.6f,topY,AppUtil.getScreenWidth() * 0.6f,bottomY,linePaint);
    }

}
