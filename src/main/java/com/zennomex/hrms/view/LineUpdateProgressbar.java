/*
 * Measures to the full given width and, unless the parent fixes the height, 3 dp tall, then paints
 * the background paint across the padded area and the progress paint over the share of it that
 * progress gives as a percent.
 */
package com.zennomex.hrms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * The line style of {@link UpdateProgressbar}: a thin bar filling from the left.
 */
public class LineUpdateProgressbar extends UpdateProgressbar {

    public LineUpdateProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) dp(3), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // Both paints are set to FILL on every draw, so a style set on them elsewhere does not
        // change this bar.
        backgroundPaint.setStyle(Paint.Style.FILL);
        progressPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(left, top, right, bottom, backgroundPaint);
        // The bar ends at padded width × progress / 100 from the left: a padded width of 300 px at
        // progress 40 ends it at left + 120.
        canvas.drawRect(left, top, left + (right - left) * progress / 100, bottom, progressPaint);
    }
}
