/*
 * Moves one content view with a ViewDragHelper that follows drags along a single axis, chosen by
 * the swipe flag. On release, DragCallback settles the content either fully off the screen in the
 * chosen direction or back to 0, and computeScroll drives that settle frame by frame. When the
 * helper goes idle with the content a full size or more away, onSettledOff reports once to the
 * listener with the velocities stored at release. The swiped flag then blocks captures and reports
 * until setContent installs new content.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds one content view that can be dragged off the screen. Horizontal by default (swipe flag
 * false), vertical with the flag set. A drag past a third of the size, or a fling, carries the
 * content off and reports the direction: onSwipe toward right/bottom, onReverseSwipe toward
 * left/top. Anything shorter springs back. Taps still reach the content's views.
 */
public class SwipeLayout extends FrameLayout {

    public interface SwipeListener {
        void onSwipe(float xvel, float yvel);

        void onReverseSwipe(float xvel, float yvel);
    }

    private final ViewDragHelper dragHelper;
    private View content;
    private boolean vertical;
    private SwipeListener swipeListener;
    private boolean swiped;
    private float releaseXvel, releaseYvel;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A sensitivity of 1 keeps the helper's default touch slop.
        dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
    }

    public void setContent(View view) {
        removeAllViews();
        content = view;
        // Clearing the flag lets the new content be captured and reported again.
        swiped = false;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSwipeFlag(boolean verticalSwipe) {
        vertical = verticalSwipe;
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper intercepts only after a drag passes the touch slop, so taps still reach the
        // content's children.
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Always claiming the event keeps the rest of the gesture coming here, so the helper sees
        // every move and the final up.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame moves the content one step of the settle; re-posting continues until the
        // settle ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void onSettledOff(int offset) {
        // The guard stops a second report, because the idle state can be reached again while the
        // content is still off the screen.
        if (swiped || swipeListener == null) {
            return;
        }
        swiped = true;
        if (offset > 0) {
            swipeListener.onSwipe(releaseXvel, releaseYvel);
        } else {
            swipeListener.onReverseSwipe(releaseXvel, releaseYvel);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == content && !swiped;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Pins the unused axis at 0, so the content moves along one axis only.
            return vertical ? 0 : left;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return vertical ? top : 0;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A range of 0 on the unused axis tells the helper not to treat drags along it as
            // captures.
            return vertical ? 0 : getWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return vertical ? getHeight() : 0;
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            releaseXvel = xvel;
            releaseYvel = yvel;
            int offset = vertical ? child.getTop() : child.getLeft();
            float velocity = vertical ? yvel : xvel;
            int size = vertical ? getHeight() : getWidth();
            int target = 0;
            // Example: width 900 gives a threshold of 300, so releasing at left 350 commits to the
            // right. A flick faster than ten times the helper's minimum fling velocity also
            // commits, even after a short drag.
            if (Math.abs(offset) > size / 3 || Math.abs(velocity) > dragHelper.getMinVelocity() * 10) {
                // When the distance passes the threshold its sign decides, even against the
                // velocity: dragged 400 to the left but flung right, the content still goes left.
                boolean forward = Math.abs(offset) > size / 3 ? offset > 0 : velocity > 0;
                target = forward ? size : -size;
            }
            if (vertical) {
                dragHelper.settleCapturedViewAt(0, target);
            } else {
                dragHelper.settleCapturedViewAt(target, 0);
            }
            // Starts the redraw loop that runs through computeScroll.
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE && content != null) {
                int offset = vertical ? content.getTop() : content.getLeft();
                int size = vertical ? getHeight() : getWidth();
                // size > 0 skips an unmeasured layout, where an offset of 0 would pass the check.
                // Requiring a full size means a spring back to 0 is never reported.
                if (size > 0 && Math.abs(offset) >= size) {
                    onSettledOff(offset);
                }
            }
        }
    }
}
