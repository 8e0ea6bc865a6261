/*
 * Shows a signal reading in a circle that layout margins shift off-centre. A SignalPoint turns an
 * angle into an x/y offset. applyPoint clamps that offset into margins and writes a percent or dBm
 * value, coloured by thresholds. animateTo instead splits a move into 30 interpolated points in
 * pendingPoints and messages animHandler, which is built with this view. lastPoint is the shared
 * state: every interpolation starts from it.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.SignalDbmReader;
import com.jalvavo.speedtest.netmaster.utils.WifiBoosterPrefs;
import com.jalvavo.speedtest.netmaster.utils.WifiUtils;

import java.util.ArrayList;

public class SignalStrengthView extends FrameLayout {

    /**
     * Static, so every instance and every SignalPoint share the value from the latest init. init
     * reads getHeight() during construction, before any layout pass.
     */
    private static int centerY ;

    private static int arcRadius;

    private Context context;

    private FrameLayout circleLayout;

    private LinearLayout percentLayout;

    private LinearLayout dataLayout;

    private TextView percentSizeText;

    private TextView percentSignText;

    private TextView dataSizeText;

    private TextView dataUnitText;

    private int mediumColor = 0xFF0484F1;
    private int lowColor = 0xFFF26C6C;
    private int highColor = 0xFF3FDCB1;

    private ViewGroup.MarginLayoutParams circleLayoutParams;

    private int leftMargin;

    private int rightMargin;

    private int topMargin;

    private int bottomMargin;
    /**
     * Cap in pixels (14dp) on each margin that applyPoint derives from a point's offset.
     */
    private int maxOffset;

    private int percent;

    public SignalStrengthView(Context context) {
        super(context);
    }

    public SignalStrengthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SignalStrengthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(getContext()).inflate(R.layout.signal_strength_layout, this, true);
        circleLayout = (FrameLayout) findViewById(R.id.signal_strength_circle);
        percentLayout = (LinearLayout) findViewById(R.id.signal_strength_precent_layout);
        dataLayout = (LinearLayout) findViewById(R.id.signal_strength_data_layout);
        percentSizeText = (TextView) findViewById(R.id.signal_strength_percent_size);
        percentSignText = (TextView) findViewById(R.id.signal_strength_percent_sign);
        dataSizeText = (TextView) findViewById(R.id.signal_strength_data_size);
        dataUnitText = (TextView) findViewById(R.id.signal_strength_data_unit);

        maxOffset = AppUtil.dpToPx(context, 14);
        arcRadius = AppUtil.dpToPx(context, 105);

        centerY = getHeight() / 2;

        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(circleLayout, "rotationY", 0, 90);
        final ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(circleLayout, "rotationY", -90, 0);
        // The first animator turns the circle from 0 to 90 degrees, and the second turns it from
        // -90 back to 0. The first animator's listener and the circle's click listener each
        // receive one of them.
        objectAnimator.addListener(new StrengthAnimatorListener(this, objectAnimator2));

        objectAnimator.setDuration(200);
        objectAnimator.setInterpolator(new DecelerateInterpolator());

        objectAnimator2.setDuration(200);
        objectAnimator2.setInterpolator(new DecelerateInterpolator());


        circleLayout.setOnClickListener(new StrengthClickListener(this, objectAnimator));
        // Kept so applyPoint can change the margins in place. The cast requires the circle's
        // parent to use margin-aware layout params.
        circleLayoutParams = (ViewGroup.MarginLayoutParams) circleLayout.getLayoutParams();


    }

    /**
     * Offset of the circle for an angle x in degrees. strength is passed through unchanged for
     * applyPoint's colouring.
     */
    public static class SignalPoint {
        public float offsetX, offsetY;

        public int strength;

        public SignalPoint(float x, int strength) {
            // Angle 0 is forced to no offset. Otherwise the formula would give (centerY -
            // arcRadius, 0).
            if (x == 0) {
                this.offsetX = 0;
                this.offsetY = 0;
            } else {
                // Degrees become radians using 3.14, and each product is cut to an int. For
                // example, with centerY - arcRadius = -200 and x = 90, offsetX = (int)(-0.16) = 0
                // and offsetY = (int)(-199.99) = -199.
                this.offsetX = (int) ((centerY - arcRadius) * Math.cos(x * 3.14 / (180))) * 1;
                this.offsetY = (int) ((centerY - arcRadius) * Math.sin(x * 3.14 / (180))) * 1;
            }
            this.strength = strength;
        }

        /**
         * Empty form used by animateTo, which fills the offsets and strength directly.
         */
        public SignalPoint() {
        }
    }

    /**
     * When appear is true the point is applied at once; when false it goes through animateTo's
     * 30-step move.
     */
    public void setPoint( SignalPoint point,  boolean appear) {
        if(appear){
            applyPoint(point);
        }else{
            animateTo(point);
        }
    }

    void applyPoint(SignalPoint point) {

        // For level 99 the circle is recentred and wifi_no_data is shown in the low colour.
        // lastPoint is left unchanged, so the next animation starts from the earlier point.
        if(WifiUtils.getInstance().getSignalLevel() == 99){
            percentLayout.setVisibility(View.VISIBLE);
            dataLayout.setVisibility(View.GONE);
            percentSignText.setVisibility(View.GONE);
            percentSizeText.setText(R.string.wifi_no_data);
            percentSizeText.setTextColor(lowColor);
            circleLayoutParams.setMargins(0,0,0,0);
            circleLayout.setLayoutParams(circleLayoutParams);
        }else{
            lastPoint = point;
            if (WifiBoosterPrefs.getInstance().isSignalStrengthIsPercent()) {
                percentLayout.setVisibility(View.VISIBLE);
                dataLayout.setVisibility(View.GONE);
                percentSignText.setVisibility(View.VISIBLE);
            } else {
                percentLayout.setVisibility(View.GONE);
                dataLayout.setVisibility(View.VISIBLE);
            }
            if (lastPoint != null) {

                // Each axis sets at most one margin of its pair, clamped to maxOffset. For
                // example, offset (-20, 8) with maxOffset 28 gives rightMargin 20 and bottomMargin
                // 8, with left and top at 0.
                if (lastPoint.offsetY > 0) {
                    if (lastPoint.offsetY > maxOffset) {
                        bottomMargin = maxOffset;
                    } else {
                        bottomMargin = (int) lastPoint.offsetY;
                    }
                    topMargin = 0;
                } else {
                    bottomMargin = 0;
                    if (-lastPoint.offsetY > maxOffset) {
                        topMargin = maxOffset;
                    } else {
                        topMargin = -(int) lastPoint.offsetY;
                    }
                }

                if (lastPoint.offsetX > 0) {
                    if (lastPoint.offsetX > maxOffset) {
                        leftMargin = maxOffset;
                    } else {
                        leftMargin = (int) lastPoint.offsetX;
                    }
                    rightMargin = 0;
                } else {
                    leftMargin = 0;
                    if (-lastPoint.offsetX > maxOffset) {
                        rightMargin = maxOffset;
                    } else {
                        rightMargin = -(int) lastPoint.offsetX;
                    }
                }

                circleLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                circleLayout.setLayoutParams(circleLayoutParams);

                // Both percent and dBm are always written, so the preference only switches which
                // layout is visible. A percent above 50 gets the high colour, above 25 the medium
                // colour, and anything else the low colour.
                percent = SignalDbmReader.dbmToPercent(lastPoint.strength);
                if (percent > 50) {
                    percentSignText.setTextColor(highColor);
                    percentSizeText.setTextColor(highColor);
                } else if (percent > 25) {
                    percentSignText.setTextColor(mediumColor);
                    percentSizeText.setTextColor(mediumColor);
                } else {
                    percentSignText.setTextColor(lowColor);
                    percentSizeText.setTextColor(lowColor);
                }
                percentSizeText.setText(percent + "");
                dataSizeText.setText(lastPoint.strength + "");
                // The dBm colour uses its own thresholds: above -97 is high, above -103 is medium,
                // otherwise low. For example, -100 is medium.
                if (lastPoint.strength > -97) {
                    dataSizeText.setTextColor(highColor);
                    dataUnitText.setTextColor(highColor);
                } else if (lastPoint.strength > -103) {
                    dataSizeText.setTextColor(mediumColor);
                    dataUnitText.setTextColor(mediumColor);
                } else {
                    dataSizeText.setTextColor(lowColor);
                    dataUnitText.setTextColor(lowColor);
                }

                requestLayout();
                invalidate();
                postInvalidate();
            }
        }

    }
    /**
     * animHandler, pendingPoints and pendingIndex are package-private, so the
     * SignalStrengthHandler built with this view can reach them.
     */
    Handler animHandler = new SignalStrengthHandler(this);
    ArrayList<SignalPoint> pendingPoints = new ArrayList<SignalPoint>();
    int pendingIndex = 0;
    private SignalPoint tempPoint;
    SignalPoint lastPoint;
    private float deltaX;
    private float deltaY;

    // Splits the move into 30 steps that the handler applies one by one.
    private synchronized void animateTo(SignalPoint point) {
        // If the target offset equals lastPoint's, only the strength can differ. The point is
        // applied at once with no steps queued, but the message below is still sent.
        if(lastPoint != null && point.offsetX == lastPoint.offsetX && point.offsetY == lastPoint.offsetY){
            applyPoint(point);
        }else{

            pendingPoints.clear();
            pendingIndex = 0;

            // Without a lastPoint the move starts from offset (0, 0), so the delta is the target
            // itself.
            deltaX = point.offsetX;
            deltaY = point.offsetY;
            if (lastPoint != null) {
                deltaX = point.offsetX - lastPoint.offsetX;
                deltaY = point.offsetY - lastPoint.offsetY;
            }

            // Step i holds start + delta / 30 * (i + 1), so the last step ends on the target. For
            // example, moving offsetX from 0 to 30 gives steps 1, 2, ... 30.
            for (int i = 0; i < 30; i++) {
                tempPoint = new SignalPoint();
                if (lastPoint != null) {
                    tempPoint.offsetX = lastPoint.offsetX + deltaX / 30 * (i + 1);
                    tempPoint.offsetY = lastPoint.offsetY + deltaY / 30 * (i + 1);
                } else {
                    tempPoint.offsetX = deltaX / 30 * (i + 1);
                    tempPoint.offsetY = deltaY / 30 * (i + 1);
                }
                // Every step carries the target strength; only the position is interpolated.
                tempPoint.strength = point.strength;
                pendingPoints.add(tempPoint);
            }
        }
        animHandler.sendEmptyMessage(201);
    }
}
