/*
 * Keeps one boolean, opened, that onDraw turns into a rounded track with a white knob at the right
 * end when on or the left end when off. A click reaches performClick, which either flips opened
 * itself or asks the listener for the opposite of the current state. With a listener set, nothing
 * changes on screen until toggleSwitch is called.
 */
package com.zennomex.hrms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zennomex.hrms.R;

/**
 * An on/off switch. A tap asks the listener (toggleToOn / toggleToOff), which calls
 * {@link #toggleSwitch(boolean)} once the change is accepted; without a listener it flips itself.
 */
public class SwitchView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final int colorOn;
    private final int colorOff;
    private boolean opened;
    private OnStateChangedListener listener;

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorOn = ContextCompat.getColor(context, R.color.view_switch_on);
        colorOff = ContextCompat.getColor(context, R.color.view_switch_off);
        // Clickable so that taps are delivered to performClick.
        setClickable(true);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    /** Sets the shown state. */
    public void toggleSwitch(boolean open) {
        // Redraws only when the state actually changes, so setting the same state twice does
        // nothing.
        if (opened != open) {
            opened = open;
            invalidate();
        }
    }

    @Override
    public boolean performClick() {
        // The base call runs any click listener and the accessibility handling first, and its
        // result is returned unchanged.
        boolean handled = super.performClick();
        if (listener == null) {
            toggleSwitch(!opened);
        } else if (opened) {
            listener.toggleToOff(this);
        } else {
            listener.toggleToOn(this);
        }
        return handled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers 50 dp by 30 dp, within what the parent allows.
        setMeasuredDimension(resolveSize(dp(50), widthMeasureSpec), resolveSize(dp(30), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = height / 2;
        track.set(left, top, left + width, top + height);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(opened ? colorOn : colorOff);
        canvas.drawRoundRect(track, radius, radius, paint);
        float inset = height * 0.08f;
        // The knob is inset by 8% of the height: a height of 90 px gives radius 45, inset 7.2 and
        // knob radius 37.8, centred 45 px from the near end.
        float knobRadius = radius - inset;
        float cx = opened ? left + width - radius : left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
