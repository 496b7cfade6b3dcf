/*
 * Draws the 27 entries of LETTERS in equal rows over the padded height and maps a touch's y to a
 * row index. selected holds the highlighted row between onTouchEvent and onDraw, with -1 meaning
 * none. Press, slide and lift report to the listener through its three methods, and a slide is
 * reported only when the row under the finger changes.
 */
package com.zennomex.hrms.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.zennomex.hrms.R;

/**
 * The A–Z (and "#") index down the side of a list. Touching it reports the letter under the
 * finger: selected on touch, changed while sliding onto another letter, released on lift.
 */
public class SideBarView extends View {
    /**
     * The order sets both the drawn rows and the letter a touch index maps to.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int textColor;
    private final int selectColor;
    private int selected = -1;
    private LetterSelectListener listener;

    public interface LetterSelectListener {
        void onLetterSelected(String letter);

        void onLetterChanged(String letter);

        void onLetterReleased(String letter);
    }

    public SideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textColor = ContextCompat.getColor(context, R.color.view_sidebar_text);
        selectColor = ContextCompat.getColor(context, R.color.main_color);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setOnLetterSelectListen(LetterSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        // Prefers a 20 dp width and takes the height the parent offers.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellHeight = (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / LETTERS.length;
        float x = getWidth() / 2f;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == selected ? selectColor : textColor);
            float cy = getPaddingTop() + cellHeight * i + cellHeight / 2;
            // Ascent is negative, so subtracting the mean of ascent and descent lowers the
            // baseline until the glyph's middle sits on the row centre.
            canvas.drawText(LETTERS[i], x, cy - (metrics.ascent + metrics.descent) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A zero or negative padded height leaves no rows, so the touch is passed on unhandled.
        if (height <= 0) {
            return false;
        }
        // The row index is the y offset scaled by 27 / height: with height 540 and y 65 it is 65 ×
        // 27 / 540 = 3.25, truncated to 3, which is D. Touches above or below the rows are clamped
        // to A or #.
        int index = (int) ((event.getY() - getPaddingTop()) * LETTERS.length / height);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selected = index;
                invalidate();
                if (listener != null) {
                    listener.onLetterSelected(LETTERS[index]);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves within the same row are not reported again.
                if (index != selected) {
                    selected = index;
                    invalidate();
                    if (listener != null) {
                        listener.onLetterChanged(LETTERS[index]);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The released letter is the one last selected, or the row under the finger if
                // none is selected.
                String letter = LETTERS[selected >= 0 ? selected : index];
                selected = -1;
                invalidate();
                if (listener != null) {
                    listener.onLetterReleased(letter);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
