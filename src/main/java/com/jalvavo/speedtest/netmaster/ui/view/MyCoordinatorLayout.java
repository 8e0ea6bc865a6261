/*
 * Adjusts touch handling of a CoordinatorLayout that holds an AppBarLayout over a
 * NestedScrollView. bindScrollViews must be called first, since the first ACTION_DOWN reads the
 * scroll view's screen position. When a gesture starts inside the scroll view and verticalOffset
 * is 0 or 1, a downward drag followed by an upward move is re-sent as a fresh ACTION_DOWN. The
 * rest of that gesture is then swallowed.
 */
package com.jalvavo.speedtest.netmaster.ui.view;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.jalvavo.speedtest.netmaster.log.AppLogger;

public class MyCoordinatorLayout extends CoordinatorLayout {
    private AppBarLayout appBarLayout;
    private NestedScrollView scrollView;
    /**
     * Read on every move. Only the values 0 and 1 enable direction tracking.
     */
    int verticalOffset;
    private float lastTouchY;
    /**
     * 0 is idle, 1 means the finger has moved down, 2 means the gesture was restarted as a down.
     */
    private int gestureState;
    private boolean startedAboveContent;
    /**
     * Filled on the first ACTION_DOWN and reused afterwards, so later moves of the scroll view on
     * screen are not picked up.
     */
    private int[] screenLocation = null;

    public MyCoordinatorLayout(Context context) {
        this(context, null);
    }

    public MyCoordinatorLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public void bindScrollViews(AppBarLayout appBarLayout, NestedScrollView scrollView) {
        this.appBarLayout = appBarLayout;
        this.scrollView = scrollView;
        // Each call registers one more listener holding this layout.
        this.appBarLayout.addOnOffsetChangedListener(new OffsetChangedListener(this));
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (screenLocation == null) {
                    screenLocation = new int[2];
                    scrollView.getLocationOnScreen(screenLocation);
                }
                lastTouchY = event.getY();
                gestureState = 0;
                // getRawY is in screen coordinates, matching getLocationOnScreen. getY, used for
                // direction, is local.
                startedAboveContent = event.getRawY() < screenLocation[1];
                break;

            case MotionEvent.ACTION_MOVE:
                if (!startedAboveContent) {
                    if (verticalOffset == 0 || verticalOffset == 1) {
                        if (lastTouchY < event.getY()) {
                            gestureState = 1;
                        } else if (lastTouchY > event.getY()) {
                            // finger reversed upwards after moving down: restart the gesture as a DOWN
                            if (gestureState == 1) {
                                event.setAction(MotionEvent.ACTION_DOWN);
                                gestureState = 2;
                                AppLogger.d("Scroll", "tap");
                            }
                        }
                    }
                    lastTouchY = event.getY();
                }
                break;

            // Covers up, cancel and pointer events. Once a gesture has been restarted, they stop
            // here until the next down resets the state.
            default:
                // swallow the end of a gesture that was restarted
                if (gestureState == 2) {
                    return true;
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }

}
