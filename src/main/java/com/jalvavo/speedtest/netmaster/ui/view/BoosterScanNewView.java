/*
 * Draws a scan around the view's center: a small dot, a line that grows with progress, and, from
 * progress 30 on, a rotated sweep-gradient circle. The drawing reads the package-visible progress
 * and rotation fields, which no method of this class writes. requestRedraw hands message 0 to a
 * BoosterScanHandler built with this view. onMeasure must run before onDraw, since it sets the
 * size and radius that onDraw uses.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.listener.ScanListener;
import com.jalvavo.speedtest.netmaster.utils.DensityUtils;

public class BoosterScanNewView extends View {

    private Handler handler = new BoosterScanHandler (this) ;
    private Paint paint ;//画笔
    private float radius ;//半径
    private SweepGradient sweepGradient ;
    int progress ;
    float rotation ;
    private int viewWidth ;
    private int viewHeight ;

    ScanListener listener ;

    public BoosterScanNewView (Context context) {
        this (context, null);
    }

    public BoosterScanNewView (Context context, AttributeSet attributeSet){
        this (context, attributeSet, 0);
    }

    /**
     * The other constructors end here. The paint and the gradient are created in this one, and
     * onDraw uses both.
     */
    public BoosterScanNewView (Context context, AttributeSet attributeSet, int defStyleAttr) {
        super (context, attributeSet, defStyleAttr);
        paint = new Paint ();
        // The gradient is transparent white up to 0.65 of a turn, brightens to the c9 color at
        // 0.75, then drops back at once, giving a 36 degree wedge with a hard edge at 0.75. Its
        // center is (0, 0), which is why onDraw translates to the view center before drawing it.
        sweepGradient = new SweepGradient (0,0,new int[] {
            getResources ().getColor (R.color.transparent_white),
            getResources().getColor (R.color.transparent_white),
            getResources().getColor (R.color.transparent_white_c9),
            getResources().getColor (R.color.transparent_white),
            getResources().getColor (R.color.transparent_white) },

            new float []{ 0f,0.65f,0.75f,0.75f,1f});
    }

    public void setListener(ScanListener listener){
        this.listener = listener;
    }


    @Override
    protected void onDraw (Canvas canvas) {
        // reset clears the shader left from the previous frame, so the dot and line draw in plain
        // white.
        paint.reset ();
        paint.setAntiAlias (true);
        paint.setColor (Color.WHITE);
        paint.setStrokeWidth (DensityUtils.dpToPx (getContext (), 1f));
        int layerId = canvas.save ();
        canvas.drawCircle (viewWidth / 2, viewHeight / 2, 10, paint);
        canvas.rotate (rotation, viewWidth / 2, viewHeight / 2);
        // Below 30, the line length is (progress + 1) / 30 of the radius; for example, progress 14
        // gives half the radius. From 30 on, the line runs the full radius.
        if (progress < 30) {
            canvas.drawLine (viewWidth / 2, viewHeight / 2 - 10, viewWidth / 2, viewHeight / 2 - (progress + 1) / 30f * radius, paint);
        } else {
            canvas.drawLine (viewWidth / 2, viewHeight / 2 - 10, viewWidth / 2, viewHeight / 2 - radius, paint);
        }
        if (progress >= 30) {
            // Returns the canvas to its state before the line's rotation, so the translate and
            // rotate below are not stacked on it.
            canvas.restoreToCount (layerId);
            canvas.translate (viewWidth / 2, viewHeight / 2);
            canvas.rotate (rotation);
            paint.setShader (sweepGradient);
            canvas.drawCircle (0, 0, radius, paint);
        }

    }

    public void requestRedraw(){
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure (widthMeasureSpec, heightMeasureSpec);

        viewWidth = MeasureSpec.getSize (widthMeasureSpec);
        viewHeight = MeasureSpec.getSize (heightMeasureSpec);
        // Half the diagonal, so the circle reaches the corners; for example, 300 by 400 gives the
        // square root of 150 squared plus 200 squared, which is 250. The halves use integer
        // division, so odd sizes round down.
        radius = (float) Math.sqrt (Math.pow (viewWidth/2, 2) + Math.pow (viewHeight/2, 2));

    }
}
