/*
 * A RelativeLayout that, once its XML children are inflated, creates a BackgroundAnimator and
 * gives it a BackgroundLayoutListener bound to this layout. The animator is kept only in a private
 * field.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class BackgroundLayout extends RelativeLayout {

    private BackgroundAnimator backgroundAnimator;

    public BackgroundLayout(Context context) {
        super(context);
    }

    public BackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundLayout(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    /**
     * Runs only after inflation from XML, so a layout built directly in code never gets an
     * animator.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundAnimator = new BackgroundAnimator(getContext());
        backgroundAnimator.setListener(new BackgroundLayoutListener(this));
    }
}
