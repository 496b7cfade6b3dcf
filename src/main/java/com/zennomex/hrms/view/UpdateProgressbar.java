/*
 * setProgress clamps and stores the percent and asks for a redraw. onDraw then fits a square ring
 * inside the padding at the current size, draws the full track, draws an arc over it whose sweep
 * follows the percent, and centres the number text. onMeasure asks for a 40dp square unless the
 * parent's spec decides otherwise.
 */
package com.zennomex.hrms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.zennomex.hrms.R;

/**
 * Download progress of an app, drawn as a ring that fills clockwise with the percent in its
 * middle. {@link LineUpdateProgressbar} draws the same progress as a bar.
 */
public class UpdateProgressbar extends View {
    /**
     * Protected, so a subclass can draw with the same colours and read progress.
     */
    protected final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /** 0 to 100. */
    protected int progress;

    public UpdateProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setColor(ContextCompat.getColor(context, R.color.view_progress_bg));
        progressPaint.setColor(ContextCompat.getColor(context, R.color.main_color));
        textPaint.setColor(ContextCompat.getColor(context, R.color.main_color));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    /** Percent, clamped to 0..100. */
    public void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0, so the sweep in onDraw never exceeds one
        // full turn.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With wrap_content, resolveSize gives 40dp, or the parent's limit if that is smaller; an
        // exact size from the layout wins.
        int size = (int) dp(40);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = dp(3);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The stroke is subtracted because half of it sits outside the oval, and this keeps the
        // ring's outer edge inside the padded area; a 40dp view with no padding gives a 37dp oval.
        float diameter = Math.min(width, height) - stroke;
        // A view too small for the stroke draws nothing at all.
        if (diameter <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        oval.set(cx - diameter / 2, cy - diameter / 2, cx + diameter / 2, cy + diameter / 2);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(stroke);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        canvas.drawOval(oval, backgroundPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 25 sweeps 90 degrees,
        // ending at the right-hand side.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, progressPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down until the middle of the glyphs sits on cy.
        canvas.drawText(progress + "%", cx, cy - (metrics.ascent + metrics.descent) / 2, textPaint);
    }
}
