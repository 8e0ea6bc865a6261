/*
 * Sets top offsets for RecyclerView rows from one spacing value fixed at construction, which
 * getItemOffsets reads on every layout.
 */
package com.jalvavo.speedtest.netmaster.ui.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adds top spacing to every item; the first item gets triple spacing only when enabled.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private boolean addFirstItemSpacing;

    public SpacingItemDecoration(int spacing, boolean addFirstItemSpacing) {
        this.spacing = spacing;
        this.addFirstItemSpacing = addFirstItemSpacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only adapter position 0 takes the else branch; a view with no adapter position reports
        // -1 and gets plain spacing.
        if(parent.getChildAdapterPosition(view) != 0) {
            outRect.top = spacing;
        } else {
            if(addFirstItemSpacing) {
                // With spacing 8 the first row gets 24; when the flag is off, it keeps the zero
                // top that RecyclerView passes in.
                outRect.top = spacing * 3;
            }
        }
    }
}
