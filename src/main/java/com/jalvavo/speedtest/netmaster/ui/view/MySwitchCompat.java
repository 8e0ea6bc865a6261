/*
 * Lets callers set the track width of a SwitchCompat in dp. setWidth only stores the value, and
 * after each normal measure pass the value, converted to pixels, is written by reflection into
 * SwitchCompat's private mSwitchWidth field. If setWidth was never called, 0 px is written.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.jalvavo.speedtest.netmaster.utils.ScreenUtils;

import java.lang.reflect.Field;

@Keep
public class MySwitchCompat  extends SwitchCompat {

    public MySwitchCompat(Context context) {
        super(context);
    }

    public MySwitchCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySwitchCompat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Requested width in dp. Unlike TextView.setWidth, the override does not pass it to super.
     */
    int wid;

    @Override
    public void setWidth(int wid) {
        this.wid = wid;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The field is written after super.onMeasure, so the size super measured is unchanged and
        // only later reads of the field see the new width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // override the private switch width of SwitchCompat with the requested width in dp
        try {
            Class<?> cls = Class.forName(SwitchCompat.class.getName());
            Field field = cls.getDeclaredField("mSwitchWidth");
            field.setAccessible(true);
            field.setInt(this, ScreenUtils.dpToPx(wid));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
