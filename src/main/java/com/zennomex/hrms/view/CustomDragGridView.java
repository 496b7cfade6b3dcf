/*
 * Adds long-press drag reordering to a GridView by watching its touch stream. ACTION_DOWN records
 * the cell under the finger and schedules the long-press runnable. Moving past the touch slop
 * before it fires cancels it, so normal scrolling and clicks go on. Once the runnable sets
 * dragging, each move over a different valid cell reports from and to and updates dragPosition,
 * and lifting or cancelling ends the drag.
 */
package com.zennomex.hrms.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * A GridView whose items can be reordered: a long press picks an item up, and while the finger
 * slides over another cell the listener hears {@code onChange(from, to)}. The listener moves the
 * item in its data and calls notifyDataSetChanged; the picked-up item then sits at {@code to}.
 */
public class CustomDragGridView extends GridView {
    /**
     * The distance in pixels a finger may move before a press counts as a move.
     */
    private final int touchSlop;
    private OnChanageListener onChanageListener;
    private int downX;
    private int downY;
    /**
     * INVALID_POSITION when the press lands outside every cell; the runnable checks this, so empty
     * space never starts a drag.
     */
    private int downPosition = INVALID_POSITION;
    /**
     * The current index of the picked-up item, advanced after each onChange.
     */
    private int dragPosition = INVALID_POSITION;
    private boolean dragging;

    public interface OnChanageListener {
        void onChange(int from, int to);
    }

    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            if (downPosition != INVALID_POSITION) {
                dragging = true;
                dragPosition = downPosition;
                performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                // Keeps a parent scroll container from taking the gesture while an item is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    };

    public CustomDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnChangeListener(OnChanageListener listener) {
        this.onChanageListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downPosition = pointToPosition(x, y);
                dragging = false;
                // The down event still falls through to super, so the grid can scroll or click if
                // no drag starts.
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    int position = pointToPosition(x, y);
                    // Example: a drag from 2 that enters cell 5 reports onChange(2, 5) and sets
                    // dragPosition to 5; entering cell 4 next reports (5, 4). Staying in one cell
                    // or crossing gaps reports nothing.
                    if (position != INVALID_POSITION && position != dragPosition) {
                        if (onChanageListener != null) {
                            onChanageListener.onChange(dragPosition, position);
                        }
                        dragPosition = position;
                    }
                    // The move is consumed, so the grid does not scroll during a drag.
                    return true;
                }
                // Moving past the slop on either axis cancels the pending long press.
                if (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop) {
                    removeCallbacks(longPressRunnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A lift before the timeout cancels the pending runnable, so a quick tap stays a
                // plain click handled by super.
                removeCallbacks(longPressRunnable);
                if (dragging) {
                    dragging = false;
                    dragPosition = INVALID_POSITION;
                    // Lets the grid drop its pressed state without treating the lift as a click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
