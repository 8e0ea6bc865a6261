/*
 * Keeps the arc's geometry, colors and text sizes in fields. The constructor fills them from
 * styled attributes, falling back to density-scaled defaults, and the setters change them
 * afterwards. Most setters store their value and call invalidate, which this class overrides to
 * rebuild both paints before the redraw, so new sizes and colors reach the paints. onMeasure fits
 * the arc's bounding box to the measured size, and onDraw draws the finished arc, then the number
 * and the suffix. The configurable values are written to a Bundle on save and read back on
 * restore.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.jalvavo.speedtest.netmaster.R;

/**
 * Draws a stroked arc whose sweep is progress / max of arcAngle, with the progress number and a
 * suffix centered inside. Styled attributes are read from R.styleable.ArcProgress by
 * index.
 */
public class ArcProgress extends View {
    /**
     * The color of the progress
     */
    private int finishedStrokeColor;
    /**
     * The color of the unfinished stroke
     */
    private int unfinishedStrokeColor;
    /**
     * The width of the stroke in pixels
     */
    private float strokeWidth;
    /**
     * The size of the suffix text in pixels
     */
    private float suffixTextSize;
    /**
     * The sweep angle of the arc
     */
    private float arcAngle;
    /**
     * the maximum of the progress
     */
    private int max;
    /**
     * the progress of the arc.
     */
    private int progress;
    /**
     * Middle arc offset
     */
    private float arcOffset;
    /**
     * The Text color of the progress
     */
    private int textColor;
    /**
     * The size of the text in pixels
     */
    private float textSize;
    /**
     * The padding of the suffix text in pixels;
     */
    private float suffixTextPadding;
    /**
     * Shared by the progress number and its suffix; onDraw switches its size and color between the
     * two drawText calls.
     */
    protected Paint textPaint;
    private Paint arcPaint;
    /**
     * Filled by onMeasure with the view's bounds inset by half the stroke width on each side, so
     * the round-capped stroke stays inside the view.
     */
    private RectF arcBounds = new RectF();

    private String suffixText = "%";
    /**
     * These defaults apply only when the matching styled attribute is absent. The finished color
     * and the text color come from the same resource.
     */
    private final int defaultFinishedColor = getResources().getColor(R.color.cpu_pro_green);
    private final int defaultUnfinishedColor = Color.rgb(72, 106, 176);
    private final int defaultTextColor = getResources().getColor(R.color.cpu_pro_green);
    private final int defaultMax = 100;
    /**
     * 288 degrees, leaving a 72 degree gap that onDraw places at the bottom.
     */
    private final float defaultArcAngle = 360 * 0.8f;
    private float defaultTextSize;
    /**
     * 100 dp in whole pixels; for example, at density 2.0 dpToPx gives 200.5, which the cast turns
     * into 200.
     */
    private final int minSize = (int) ArcProgress.dpToPx(getResources(), 100);
    private final float defaultSuffixTextSize;
    private final float defaultSuffixTextPadding;
    private final String defaultSuffixText = "%";
    private final float defaultStrokeWidth;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Default sizes are computed before readAttributes because it falls back to them. The
     * TypedArray is recycled once read, and initPaints then builds the paints from the final
     * values.
     */
    public ArcProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        defaultTextSize = spToPx(getResources(), 28);
        defaultTextSize = spToPx(getResources(), 28);
        defaultSuffixTextSize = spToPx(getResources(), 18);
        defaultSuffixTextPadding = dpToPx(getResources(), 8);
        defaultStrokeWidth = dpToPx(getResources(), 6);//设置绘制深度

        final TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ArcProgress, defStyle, 0);
        readAttributes(attributes);
        attributes.recycle();
        initPaints();
    }

    /**
     * Reads styleable entries by position. Entries 5 and 4 feed the finished and unfinished
     * colors, 7 and 6 the text color and size, 1 the arc angle, 3 the max, 0 the progress, 2 the
     * stroke width, 9 and 8 the suffix size and text, and 10 the suffix padding.
     */
    protected void readAttributes(TypedArray attributes) {
        finishedStrokeColor = attributes
                .getColor(5,
                        defaultFinishedColor);
        unfinishedStrokeColor = attributes
                .getColor(4,
                        defaultUnfinishedColor);
        textColor = attributes.getColor(7, defaultTextColor);
        textSize = attributes.getDimension(6, defaultTextSize);
        arcAngle = attributes.getDimension(1, defaultArcAngle);
        // max is set before progress because setProgress wraps the progress against getMax. setMax
        // ignores a non-positive max attribute.
        setMax(attributes.getInt(3, defaultMax));
        setProgress(attributes.getInt(0, 0));
        strokeWidth = attributes
                .getDimension(2, defaultStrokeWidth);
        suffixTextSize = attributes
                .getDimension(9, defaultSuffixTextSize);
        // A missing or empty suffix string falls back to "%".
        suffixText = TextUtils
                .isEmpty(attributes.getString(8)) ? defaultSuffixText : attributes
                .getString(8);
        suffixTextPadding = attributes
                .getDimension(10, defaultSuffixTextPadding);
    }

    /**
     * Builds both paints from the current fields. arcPaint starts with the unfinished default
     * color, but onDraw sets the finished color before drawing.
     */
    protected void initPaints() {
        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        arcPaint = new Paint();
        arcPaint.setColor(defaultUnfinishedColor);
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Overridden so that a setter's new stroke width, text size or text color is copied into fresh
     * paints before the view is redrawn.
     */
    @Override
    public void invalidate() {
        initPaints();
        super.invalidate();
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.invalidate();
    }

    public float getSuffixTextSize() {
        return suffixTextSize;
    }

    public void setSuffixTextSize(float suffixTextSize) {
        this.suffixTextSize = suffixTextSize;
        this.invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Values above max wrap around: with max 100, both 150 and 250 become 50, while exactly 100 is
     * kept. Values at or below max, including negatives, are stored as given.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        if (this.progress > getMax()) {
            this.progress %= getMax();
        }
        invalidate();
    }

    public int getMax() {
        return max;
    }

    /**
     * Non-positive values are neither stored nor redrawn, so the previous max stays. The current
     * progress is not re-wrapped against a new max.
     */
    public void setMax(int max) {
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        this.invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.invalidate();
    }

    public int getFinishedStrokeColor() {
        return finishedStrokeColor;
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        this.invalidate();
    }

    public int getUnfinishedStrokeColor() {
        return unfinishedStrokeColor;
    }

    public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
        this.unfinishedStrokeColor = unfinishedStrokeColor;
        this.invalidate();
    }

    public float getArcAngle() {
        return arcAngle;
    }

    public void setArcAngle(float arcAngle) {
        this.arcAngle = arcAngle;
        this.invalidate();
    }

    public String getSuffixText() {
        return suffixText;
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        this.invalidate();
    }

    public float getSuffixTextPadding() {
        return suffixTextPadding;
    }

    public void setSuffixTextPadding(float suffixTextPadding) {
        this.suffixTextPadding = suffixTextPadding;
        this.invalidate();
    }


    /**
     * Both suggested minimums return the same 100 dp size.
     */
    @Override
    protected int getSuggestedMinimumHeight() {
        return minSize;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return minSize;
    }


    /**
     * arcBounds uses the sizes from the measure specs, inset by half the stroke; for example, a
     * 300 px spec with a 6 px stroke gives bounds 3 to 297. arcOffset is the height of the arc's
     * open ends above the circle's lowest point, with half the width as the radius. With arcAngle
     * 288, (360 - 288) / 2 = 36 degrees and cos 36 is about 0.809, so the offset is about 0.19 of
     * half the width. That width comes from getWidth, which holds the width of the last layout.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        arcBounds.set(strokeWidth / 2, strokeWidth / 2, MeasureSpec.getSize(widthMeasureSpec) - strokeWidth / 2, MeasureSpec
                .getSize(heightMeasureSpec) - strokeWidth / 2);
        arcOffset = getWidth() / 2.0f * (float) (1 - Math.cos((360 - arcAngle) / 2 / 180f * Math.PI));
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Chooses the finished color by range: 30 or below is green, above 30 up to 80 is yellow, and
     * above 80 is red; for example, 45 gives yellow. It only sets the field, so the new color
     * appears on the next draw.
     */
    public void setProColor(int pro) {
        if (pro <= 30) {
            finishedStrokeColor = getResources().getColor(R.color.cpu_pro_green);
        } else if (pro > 30 && pro <= 80) {
            finishedStrokeColor = getResources().getColor(R.color.cpu_pro_yellow);
        } else {

            finishedStrokeColor = getResources().getColor(R.color.cpu_pro_red);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Canvas angles run clockwise from three o'clock, so 270 points straight up and the arc is
        // centered on the top. With arcAngle 288, the arc starts at 126 degrees.
        float startAngle = 270 - arcAngle / 2;
        // The sweep is the progress share of arcAngle; for example, 50 of 100 gives 144 degrees.
        // The float cast keeps the division from truncating to 0.
        float sweepAngle = (float) progress / getMax() * arcAngle;//开始绘制圆环
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(finishedStrokeColor);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, arcPaint);


        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        String text = String.valueOf(getProgress());
        if (!TextUtils.isEmpty(text)) {

            textPaint.setColor(finishedStrokeColor);
            textPaint.setTextSize(textSize);
            // ascent is negative, so this sum is the negative text height, and (getHeight -
            // textHeight) / 2 puts the baseline where the glyphs sit vertically centered.
            float textHeight = textPaint.descent() + textPaint.ascent();
            // The number is centered, then shifted left by half of suffixTextPadding to leave room
            // for the suffix.
            canvas.drawText(text, (getWidth() - textPaint.measureText(text) - suffixTextPadding) / 2.0f, (getHeight() - textHeight) / 2.0f, textPaint);
            textPaint.setTextSize(suffixTextSize);//设置suffix的文字
            textPaint.setColor(getResources().getColor(R.color.white));//设置suffix的文字
            float suffixHeight = textPaint.descent() + textPaint.ascent();
            // The suffix starts right of center by measureText(text), taken at the suffix size
            // because the paint was just resized, minus the padding, plus 1 dp. It shares the
            // number's baseline and is always drawn white.
            canvas.drawText(suffixText, getWidth() / 2.0f + textPaint.measureText(text) - suffixTextPadding + dpToPx(getResources(), 1), (getHeight() - textHeight) / 2.0f, textPaint);

        }

    }

    /**
     * Saves every configurable value under string keys and wraps the parent state under
     * saved_instance; onRestoreInstanceState reads the same keys.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("saved_instance", super.onSaveInstanceState());
        bundle.putFloat("stroke_width", this.getStrokeWidth());
        bundle.putFloat("suffix_text_size", this.getSuffixTextSize());
        bundle.putFloat("suffix_text_padding", this.getSuffixTextPadding());
        bundle.putFloat("text_size", this.getTextSize());
        bundle.putInt("text_color", this.getTextColor());
        bundle.putInt("progress", this.getProgress());
        bundle.putInt("max", this.getMax());
        bundle.putInt("finished_stroke_color", this.getFinishedStrokeColor());
        bundle.putInt("unfinished_stroke_color", this.getUnfinishedStrokeColor());
        bundle.putFloat("arc_angle", this.getArcAngle());
        bundle.putString("suffix", this.getSuffixText());
        return bundle;
    }

    /**
     * Restores max before progress, following the same wrap rule as readAttributes, then rebuilds
     * the paints from the restored fields. A state that is not a Bundle goes straight to the
     * parent.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            this.strokeWidth = bundle.getFloat("stroke_width");
            this.suffixTextSize = bundle.getFloat("suffix_text_size");
            this.suffixTextPadding = bundle.getFloat("suffix_text_padding");
            this.textSize = bundle.getFloat("text_size");
            this.textColor = bundle.getInt("text_color");
            this.setMax(bundle.getInt("max"));
            this.setProgress(bundle.getInt("progress"));
            this.finishedStrokeColor = bundle.getInt("finished_stroke_color");
            this.unfinishedStrokeColor = bundle.getInt("unfinished_stroke_color");
            this.arcAngle = bundle.getFloat("arc_angle");
            this.suffixText = bundle.getString("suffix");
            this.initPaints();
            super.onRestoreInstanceState(bundle.getParcelable("saved_instance"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Adding 0.5 makes a later int cast round to nearest; for example, 5 dp at density 1.5 gives
     * 7.5 + 0.5 = 8.0, which casts to 8. Callers that keep the float, such as the stroke width,
     * keep the extra half pixel.
     */
    public static float dpToPx(Resources resources, float dp) {

        return dp * resources.getDisplayMetrics().density + 0.5f; // 加0.5是四舍五入，

    }

    /**
     * scaledDensity also follows the user's font scale setting, so sizes from here grow with it
     * while dp sizes do not.
     */
    public static float spToPx(Resources resources, float sp) {
        return sp * resources.getDisplayMetrics().scaledDensity;
    }
}
