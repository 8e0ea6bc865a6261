/*
 * Draws a usage chart from a list of labelled integer values, where a negative value means "no
 * data" for that slot. setLables stores the list, keeps the leading run of non-negative values in
 * validPoints, finds the maximum and its index, and reads the total traffic figure shown in the
 * title. onDraw then draws the grid bands, the value polyline with thin filled bars and captions,
 * and finally the x-axis labels and title. All geometry comes from the current width, height and
 * padding at draw time. Taps are recognised only when an up event follows a down with no move
 * flagged.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.jalvavo.speedtest.netmaster.R;
import com.jalvavo.speedtest.netmaster.utils.AppUtil;
import com.jalvavo.speedtest.netmaster.utils.NetworkTrafficUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiLineChart extends View {

    //chart item
    private int chartRight;
    private int chartTop;
    private int chartLeft;
    /**
     * Computed once from titlePaint's font metrics during initAttributes.
     */
    private float titleBaseline;

    //control
    private boolean touchMoved;
    private float downX;
    private float downY;

    //def properties
    private int gridColor = 0x3AFFFFFF;
    private int gridCount = 5;
    /**
     * Field initializers run after the View super constructor has stored the context, so
     * getContext() already works here for dp-to-pixel conversion.
     */
    private int gridStrokeWidth = AppUtil.dpToPx(getContext(), 0.5f);
    private int fillColor = 0xFF8AC9FF;
    private int lineColor = 0xFF48FFCC;

    private TextPaint titlePaint;
    private TextPaint valuePaint;
    private TextPaint labelPaint;
    private Paint linePaint;
    private Paint pointPaint;
    private Paint gridPaint;
    private Paint fillPaint;

    /**
     * Set by computeRange. Ties keep the later index, so values [3, 5, 5] give maxIndex 2.
     */
    private int maxValue;
    /**
     * Only non-negative values are compared against a minimum that starts at 0, so the minimum
     * stays 0 and valueRange equals maxValue.
     */
    private int valueRange;
    private int maxIndex;
    private Path linePath, areaPath;
    private int titleTextSize = AppUtil.dpToPx(getContext(), 14);
    private int labelTextSize = AppUtil.dpToPx(getContext(), 12);
    private int horizontalPadding = AppUtil.dpToPx(getContext(), 10);
    private int pointOffset = AppUtil.dpToPx(getContext(), 0.5f);
    private int markerHalfWidth = AppUtil.dpToPx(getContext(), 3);
    private int topPadding = AppUtil.dpToPx(getContext(), 15);
    private int chartTopMargin = AppUtil.dpToPx(getContext(), 20);
    private int bottomMargin = AppUtil.dpToPx(getContext(), 7);
    private int labelBottomOffset = AppUtil.dpToPx(getContext(), 2);
    private boolean showGrid = true;
    private float lineWidth = AppUtil.dpToPx(getContext(), 1.5f);
    private List<DataPoint> dataPoints = new ArrayList<>();
    /**
     * The leading run of non-negative points, up to the first negative one. For values [4, 2, -1,
     * 6] it holds the first two.
     */
    private List<DataPoint> validPoints = new ArrayList<>();
    /**
     * x of the first point, fixed at construction from the left padding at that time.
     */
    private int startX;
    /**
     * Total from NetworkTrafficUtils.getTrafficSum(), shown in the title formatted as bytes.
     */
    private long timestamp;

    public MultiLineChart(Context context) {
        super(context);
        initAttributes(null, 0);
    }

    public MultiLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);

    }

    public MultiLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);

    }

    /**
     * Reads the four styleable attributes, builds the paints, then derives titleBaseline, which
     * needs titlePaint, and startX.
     */
    private void initAttributes(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.MultiLineChart, defStyle, 0);
        // Attribute indexes 0 to 3 follow the order of R.styleable.MultiLineChart; each keeps
        // its default when the attribute is absent.
        gridColor = a.getColor(0, gridColor);
        // The bands also lay out the lines, so a count of 0 (no grid) counts as one band, which
        // draws no grid line either.
        gridCount = Math.max(1, a.getInt(1, gridCount));
        gridStrokeWidth = a.getDimensionPixelSize(2, gridStrokeWidth);
        showGrid = a.getBoolean(3, showGrid);
        // The TypedArray must be recycled once all attributes have been read.
        a.recycle();

        // Set up title paint
        titlePaint = new TextPaint();
        titlePaint.setFlags(TextPaint.ANTI_ALIAS_FLAG);
        titlePaint.setTextSize(titleTextSize);
        titlePaint.setTextAlign(Paint.Align.LEFT);
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTypeface(Typeface.create("fot_family_light", 0));

        //set up value paint
        valuePaint = new TextPaint();
        valuePaint.setFlags(TextPaint.ANTI_ALIAS_FLAG);
        valuePaint.setTextSize(labelTextSize);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(Color.WHITE);
        valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
        //set up label paint
        labelPaint = new TextPaint();
        labelPaint.setFlags(TextPaint.ANTI_ALIAS_FLAG);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.WHITE);

        //set up line paint
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(lineColor);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setAntiAlias(true);
        // Rounds the polyline's corners with an 8 px radius.
        linePaint.setPathEffect(new CornerPathEffect(8));
        //set up point paint
        pointPaint = new Paint();
        pointPaint.setColor(lineColor);
        pointPaint.setStrokeWidth(lineWidth);
        // With a round cap, drawPoint paints a dot whose diameter is lineWidth.
        pointPaint.setStrokeCap(Paint.Cap.ROUND);
        pointPaint.setAntiAlias(true);

        // Set up grid paint
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(gridStrokeWidth);

        //set up fill paint
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(2);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);

        computeTitleBaseline();
        computeStartX();
    }

    private void setData(ArrayList<DataPoint> dataPoints) {
        refreshOnChange(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public int getTopOffset() {
        return getPaddingTop();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every drawing step reads getWidth()/getHeight(), so a redraw is all a size change needs.
        updateAndInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        this.chartLeft = getPaddingLeft();
        this.chartRight = getWidth() - getPaddingRight();
        this.chartTop = getTopOffset() + topPadding;
        // Grid first, so the fill bars and line are painted over it, and labels last.
        drawGrid(canvas);
        drawLines(canvas);
        drawLabels(canvas);
    }

    private void drawGrid(Canvas canvas) {
        if (!showGrid || gridCount <= 1) return;

        if (gridCount == 1) {
            int y = (getHeight() - topPadding - bottomMargin) / 2;
            canvas.drawLine(chartLeft, y, chartRight, y, gridPaint);
        } else {
            // Each band is an equal integer share of the height, and the lines run through band
            // centres below chartTop. For example, height 215, topPadding 15 and bottomMargin 7
            // over 5 bands give 193 / 5 = 38, so lines fall at chartTop + 19 + i * 38.
            int gridHeight = (getHeight() - topPadding - bottomMargin) / gridCount;
            for (int i = 0; i < gridCount; i++) {
                float y = chartTop + gridHeight / 2 + i * gridHeight;
                canvas.drawLine(chartLeft, y, chartRight, y, gridPaint);
            }
        }
    }

    private void drawLines(Canvas canvas) {
        // Returning here also keeps valueToY from being called on an empty list.
        if (dataPoints.size() == 0 || validPoints.size() < 1) {
            return;
        }
        linePath = new Path();
        areaPath = new Path();
        int range;
        int startY = chartTopMargin;
        // Bands here are measured from chartTopMargin, not topPadding. Every bar's bottom sits at
        // topOffset + chartTopMargin + 4.5 bands, the middle of the fifth band.
        int gridHeight = (getHeight() - startY - bottomMargin) / gridCount;
        // Slot width. Point i sits at paddingLeft + horizontalPadding + i * gridWidth. With width
        // 330, horizontalPadding 10, no left padding and 10 points, slots are 31 px wide and point
        // 3 lands at x = 103.
        int gridWidth = (getWidth() - horizontalPadding * 2 - getPaddingLeft()) / dataPoints.size();
        // Reached when only the first value is non-negative, for example a one-element list. A
        // single bar at the left and a caption at mid-height are drawn, with no line.
        if (validPoints.size() <= 1) {
            areaPath.addRect(horizontalPadding + getPaddingLeft(), getHeight() / 2 + markerHalfWidth, horizontalPadding + getPaddingLeft() + markerHalfWidth, getTopOffset() + chartTopMargin + gridHeight / 2 + gridHeight * 4, Path.Direction.CW);
            canvas.drawPath(areaPath, fillPaint);
            canvas.drawText(formatValue(dataPoints.get(0).value, true), horizontalPadding + getPaddingLeft(), getHeight() / 2 - bottomMargin, valuePaint);
        } else {
            // At least two leading values are non-negative here, so indexes 0 and 1 are real
            // points.
            linePath.moveTo(startX, toY(dataPoints.get(0).value));
            canvas.drawPoint(startX - pointOffset, toY(dataPoints.get(0).value), pointPaint);
            for (int i = 1; i < dataPoints.size(); i++) {
                float x = getPaddingLeft() + gridWidth * i + horizontalPadding;
                // A later non-negative value after a gap is joined by lineTo from the last point
                // added, so the line bridges slots that have no data.
                if (dataPoints.get(i).value >= 0) {
                    float y = toY(dataPoints.get(i).value);
                    linePath.lineTo(x, y);
                } else if (i >= 1 && dataPoints.get(i).value < 0 && dataPoints.get(i - 1).value >= 0) {
                    x = getPaddingLeft() + gridWidth * (i - 1) + horizontalPadding;
                    canvas.drawText(formatValue(dataPoints.get(i - 1).value, true), x, toY(dataPoints.get(i - 1).value) - bottomMargin, valuePaint);
                    areaPath.addRect(x - markerHalfWidth, toY(dataPoints.get(i - 1).value) + 10, x + markerHalfWidth, getTopOffset() + chartTopMargin + gridHeight / 2 + gridHeight * 4, Path.Direction.CW);
                    canvas.drawPoint(x + pointOffset, toY(dataPoints.get(i - 1).value), pointPaint);

                }
                // The final slot, when it has data, always gets a bar and a dot. Its caption is
                // left out when it is the maximum.
                if (i == dataPoints.size() - 1 && dataPoints.get(i).value >= 0) {
                    x = getPaddingLeft() + gridWidth * i + horizontalPadding;
                    range = maxIndex;
                    if (range != i) {
                        canvas.drawText(formatValue(dataPoints.get(i).value, true), x, toY(dataPoints.get(i).value) - bottomMargin, valuePaint);
                    }
                    areaPath.addRect(x - markerHalfWidth, toY(dataPoints.get(i).value) + 10, x + markerHalfWidth, getTopOffset() + chartTopMargin + gridHeight / 2 + gridHeight * 4, Path.Direction.CW);
                    canvas.drawPoint(x + pointOffset, toY(dataPoints.get(i).value), pointPaint);
                }
                // Captions the maximum to the right of and below its point, unless maxIndex is the
                // last index of the leading valid run. Here x is the point's own x, set just
                // above.
                if (validPoints.size() > 1 && i == maxIndex && dataPoints.get(i).value >= 0 && maxIndex != validPoints.size() - 1) {
                    String value = formatValue(dataPoints.get(i).value, true);
                    canvas.drawText(value, x + bottomMargin + titleTextSize, toY(dataPoints.get(i).value) + bottomMargin, valuePaint);
                }

            }

            // Fill first, so the line is drawn over the bars.
            canvas.drawPath(areaPath, fillPaint);
            canvas.drawPath(linePath, linePaint);
        }
    }

    private void drawLabels(Canvas canvas) {
        if (dataPoints.size() == 0) return;
        for (int i = 0; i < dataPoints.size(); i++) {
            int range = (getWidth() - horizontalPadding * 2 - getPaddingLeft()) / dataPoints.size();
            float x = getPaddingLeft() + range * i + horizontalPadding;
            // Labels indexes 0, 4, 9, 14, 19 and 24, plus the last index. With 30 points that
            // gives 0, 4, 9, 14, 19, 24 and 29.
            if ((i <= 25) && (i == 0 || (i + 1) % 5 == 0 || i == dataPoints.size() - 1)) {
                canvas.drawText(dataPoints.get(i).label, x, getHeight() - labelBottomOffset, labelPaint);
            } else if (i == dataPoints.size() - 1) {
                canvas.drawText(dataPoints.get(i).label, x, getHeight() - labelBottomOffset, labelPaint);
            }
        }
        // The title's baseline was fixed at init from the label offset and font height.
        canvas.drawText(getContext().getResources().getString(R.string.line_chart_title) + formatValue(timestamp, false), chartLeft, titleBaseline, titlePaint);
    }

    // Some helper methods

    public float toY(float value) {
        return valueToY(value);
    }

    /**
     * Needs a non-empty dataPoints and a maxIndex within it. If the maximum is 0, every point sits
     * at mid-height. Otherwise y runs linearly from band + bottomMargin for the maximum down to H
     * - chartTopMargin - bottomMargin for 0. For example, H 220, margins 20/7 and 5 bands give
     * band 38 and height 148: the maximum maps to 45, half of it to 119 and 0 to 193.
     */
    public float valueToY(float value) {
        int range;
        float y;
        if (dataPoints.get(maxIndex).value == 0) {
            range = (getHeight()) / 2;
            y = range;
        } else {
            range = (getHeight() - chartTopMargin - bottomMargin) / gridCount;
            int height = getHeight() - bottomMargin - chartTopMargin - range - bottomMargin;
            y = range + height - height * (value / valueRange) + bottomMargin;
        }
        return y;
    }

    private void computeTitleBaseline() {
        Paint.FontMetrics fm = titlePaint.getFontMetrics();
        // The baseline sits half the font's top-to-bottom span below labelBottomOffset.
        titleBaseline = labelBottomOffset + Math.abs(fm.top - fm.bottom) / 2;
    }

    private void computeStartX() {
        startX = horizontalPadding + getPaddingLeft();
    }

    private void prepareLayout() {
    }

    private void refreshOnChange(boolean needForce) {
        updateAndInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        boolean isConsumed = true;
        // Consuming the down event makes the view receive the rest of the gesture.
        if (action == MotionEvent.ACTION_DOWN) {
            this.downX = event.getX();
            this.downY = event.getY();
            this.touchMoved = false;
            return isConsumed;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // nothing
        } else if (action == MotionEvent.ACTION_UP) {
            ViewParent parent = this.getParent();
            if (parent != null) {
                // Lets ancestors intercept touches again once the finger lifts.
                parent.requestDisallowInterceptTouchEvent(false);
            }

            if (!this.touchMoved) {
                this.handleTouchUp(event);
                return isConsumed;
            }
        }

        isConsumed = super.onTouchEvent(event);
        return isConsumed;
    }

    private void handleTouchUp(MotionEvent event) {
        this.onTap(event);
    }

    private void onTap(MotionEvent event) {

    }

    private void updateAndInvalidate() {
        prepareLayout();
        invalidate();
    }

    private void computeRange() {
        int range = 0;
        maxValue = 0;
        maxIndex = 0;
        // The title total is refreshed each time new data is set.
        timestamp = NetworkTrafficUtils.getTrafficSum();
        for (int i = 0; i < dataPoints.size(); i++) {
            if (dataPoints.get(i).value >= 0) {
                if (maxValue <= dataPoints.get(i).value) {
                    maxValue = dataPoints.get(i).value;
                    maxIndex = i;
                }
                if (range > dataPoints.get(i).value) {
                    range = dataPoints.get(i).value;
                }
            }
        }
        valueRange = this.maxValue - range;
    }

    /**
     * The list must be non-null, since computeRange reads its size. It is stored before filtering
     * so computeRange sees the new list.
     */
    public void setLables(ArrayList<DataPoint> dataPoints) {
        this.dataPoints = dataPoints;
        filterValidPoints(dataPoints);
        computeRange();
        invalidate();
    }

    private void filterValidPoints(ArrayList<DataPoint> dataPoints) {
        // A null list leaves the previous validPoints untouched.
        if (dataPoints != null) {
            validPoints.clear();
            int length = dataPoints.size();
            for (int i = 0; i < length; i++) {
                if (dataPoints.get(i).value >= 0) {
                    validPoints.add(dataPoints.get(i));
                } else {
                    break;
                }

            }
        }
    }

    /**
     * One chart slot. A negative value marks a slot without data: the line, the range and
     * validPoints all skip it.
     */
    public static class DataPoint {
        int value;
        String label;

        public DataPoint(String label, int value) {
            this.label = label;
            this.value = value;
        }
    }

    private String formatValue(long value, boolean delta) {
        String result = null;
        // In delta mode the value is read in the unit of the M suffix: below 1024 it is shown as
        // is, otherwise it is divided by 1024 with two decimals and a G suffix, so 1536 becomes
        // "1.50" plus G. String.format uses the default locale, so the decimal separator can be a
        // comma.
        if (delta) {
            if (value < 1024) {
                result = value + getContext().getResources().getString(R.string.app_used_data_M);
            } else {
                result = String.format("%.2f", value / 1024.0) + getContext().getResources().getString(R.string.app_used_data_G);
            }
        } else {
            // Otherwise the value is bytes, stepped through B, K and M by integer division and
            // then G with two decimals. For example, 5000 shows as 4 plus K.
            if (value < 1024) {
                result = value + getContext().getResources().getString(R.string.app_used_data_B);
            } else if (value < 1024 * 1024) {
                result = value / 1024 + getContext().getResources().getString(R.string.app_used_data_K);
            } else if (value < 1024 * 1024 * 1024) {
                result = value / 1024 / 1024 + getContext().getResources().getString(R.string.app_used_data_M);
            } else {
                result = String.format("%.2f", value / (1024.0 * 1024 * 1024)) + getContext().getResources().getString(R.string.app_used_data_G);
            }
        }
        return result;
    }
}
