/*
 * Turns a touch gesture over a 3x3 grid into an ordered list of dot indices in path, which onDraw
 * reads to colour dots and draw joining lines. onTouchEvent resets path on a press, appends each
 * unvisited dot the finger comes near, and on lift passes the indices as digits to the listener. A
 * dot can join only once, so a reported pattern has one to nine digits.
 */
package com.zennomex.hrms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zennomex.hrms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A square 3x3 dot grid: the finger joins dots (numbered 0-8 row by row); on release the listener
 * gets the joined dots as a string, e.g. "0124".
 */
public class PatternLockView extends View {

    public interface OnPatternListener {
        void onPattern(String pattern);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> path = new ArrayList<>();
    private float touchX, touchY;
    private boolean touching;
    private OnPatternListener listener;

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The view is a square whose side is the smaller of the two measured sizes.
        int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        setMeasuredDimension(size, size);
    }

    private float cx(int dot) {
        // Dot d sits at column d % 3 and row d / 3, so dot 5 in a 900 px view is centred at (750,
        // 450).
        return (dot % 3 + 0.5f) * getWidth() / 3f;
    }

    private float cy(int dot) {
        return (dot / 3 + 0.5f) * getHeight() / 3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int selected = ContextCompat.getColor(getContext(), R.color.main_color);
        for (int i = 0; i < 9; i++) {
            paint.setColor(path.contains(i) ? selected : ContextCompat.getColor(getContext(), R.color.main_divider));
            canvas.drawCircle(cx(i), cy(i), getWidth() / 24f, paint);
        }
        paint.setColor(selected);
        for (int i = 1; i < path.size(); i++) {
            canvas.drawLine(cx(path.get(i - 1)), cy(path.get(i - 1)), cx(path.get(i)), cy(path.get(i)), paint);
        }
        // While the finger is down a line also trails from the last joined dot to the touch point.
        if (touching && !path.isEmpty()) {
            int last = path.get(path.size() - 1);
            canvas.drawLine(cx(last), cy(last), touchX, touchY, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.clear();
                touching = true;
                // fall through: the first dot may be under the finger
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < 9; i++) {
                    // The hit radius is width / 9, which is 100 px in a 900 px view where dots are
                    // 300 px apart and drawn with radius 37.5. Dots are tested in index order, so
                    // two reached in one event join in ascending order.
                    if (!path.contains(i) && Math.hypot(touchX - cx(i), touchY - cy(i)) < getWidth() / 9f) {
                        path.add(i);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                StringBuilder pattern = new StringBuilder();
                for (int dot : path) {
                    pattern.append(dot);
                }
                if (listener != null && pattern.length() > 0) {
                    listener.onPattern(pattern.toString());
                }
                break;
            // Any other action, such as a cancel, stops the trailing line but keeps path and
            // reports nothing.
            default:
                touching = false;
                break;
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }
}
