/*
 * Reserves space under list rows and paints a divider drawable into it. hasDivider decides for
 * each row in both steps, so the space and the drawing always match. Every row gets a divider
 * except the adapter's last item when dividerAfterLast is false. The space equals the drawable's
 * intrinsic height, and onDraw spans it between the list's left and right padding.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the given drawable as a line under each row of a vertical list; under the last row only
 * when dividerAfterLast is true.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final boolean dividerAfterLast;

    public ListDividerDecoration(Context context, int drawableRes, boolean dividerAfterLast) {
        divider = ContextCompat.getDrawable(context, drawableRes);
        this.dividerAfterLast = dividerAfterLast;
    }

    private boolean hasDivider(View child, RecyclerView parent, RecyclerView.State state) {
        // Compares the adapter position with the last index: with 5 items, position 4 gets no
        // divider unless dividerAfterLast is set. A view that reports NO_POSITION (-1) is below
        // the last index, so it counts as having one.
        return dividerAfterLast || parent.getChildAdapterPosition(child) < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(view, parent, state)) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent, state)) {
                continue;
            }
            // Starts below the row's bottom margin, at the top of the space that getItemOffsets
            // reserved.
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
