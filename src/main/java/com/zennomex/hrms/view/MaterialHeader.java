/*
 * Draws a pull-to-refresh indicator driven by the refresh layout's callbacks. onPulling maps the
 * pull fraction to an arc length and angle, onRefreshStart starts an endless animator that only
 * turns the arc, and onRefreshFinish stops it and empties the arc. sweep, rotation and spinner are
 * the state onDraw reads, and a non-null spinner means a refresh is running. Nothing is drawn
 * while sweep is zero, so the header is blank before a pull and after a refresh.
 */
package com.zennomex.hrms.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import com.zennomex.hrms.R;

/**
 * A Material-style pull-to-refresh header: a round white button whose coloured arc grows as the
 * list is pulled down and spins while refreshing.
 */
public class MaterialHeader extends View implements RefreshHeader {
    /**
     * Largest arc length in degrees, reached at a full pull and held while refreshing.
     */
    private static final float MAX_SWEEP = 270f;

    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float sweep;
    private float rotation;
    private ValueAnimator spinner;

    public MaterialHeader(Context context) {
        super(context);
        discPaint.setColor(Color.WHITE);
        discPaint.setShadowLayer(dp(2), 0, dp(1), 0x33000000);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(dp(2.5f));
        arcPaint.setColor(ContextCompat.getColor(context, R.color.main_color));
        // Software rendering is set so the disc's shadow layer appears, since hardware-accelerated
        // canvases can ignore shadow layers on shapes.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        // Only the first colour is used, for the arc; a null or empty array leaves it unchanged.
        if (colors != null && colors.length > 0) {
            arcPaint.setColor(colors[0]);
            invalidate();
        }
    }

    @Override
    public void onPulling(float percent, int offset, int headerHeight) {
        // Pull updates are ignored while the spinner runs, so a pull reported during a refresh
        // does not shrink the full arc.
        if (spinner != null) {
            return;
        }
        // Sweep is clamped to 0..1 of MAX_SWEEP but rotation is not: percent 0.5 gives sweep 135
        // and rotation 90, and percent 1.5 gives sweep 270 and rotation 270.
        sweep = Math.min(1f, Math.max(0f, percent)) * MAX_SWEEP;
        rotation = percent * 180f;
        invalidate();
    }

    @Override
    public void onRefreshStart(RefreshLayout layout, int headerHeight) {
        sweep = MAX_SWEEP;
        // Any earlier animator is cancelled first so two never write rotation at once.
        stopSpinner();
        spinner = ValueAnimator.ofFloat(0f, 360f);
        spinner.setDuration(1000);
        spinner.setRepeatCount(ValueAnimator.INFINITE);
        spinner.setInterpolator(new LinearInterpolator());
        spinner.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spinner.start();
    }

    @Override
    public void onRefreshFinish(RefreshLayout layout, boolean success) {
        stopSpinner();
        sweep = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopSpinner();
    }

    private void stopSpinner() {
        if (spinner != null) {
            spinner.cancel();
            spinner = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) dp(60), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sweep <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = dp(20);
        canvas.drawCircle(cx, cy, radius, discPaint);
        float arcRadius = radius * 0.55f;
        arcBounds.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
        // Subtracting 90 starts the arc at the top, because Android angles start at three o'clock;
        // the arc radius is 11 dp, inside the 20 dp disc.
        canvas.drawArc(arcBounds, rotation - 90, sweep, false, arcPaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
