/*
 * Reserves a strip of the given width to the right of and below each grid item and paints those
 * strips, giving every cell a line on two sides. getItemOffsets makes the room and onDraw fills it
 * with the same width.
 */
package com.zennomex.hrms.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Grid lines for a RecyclerView grid: each cell keeps a gap of the given width (px) to its
 * right and below it, painted in the given colour (0xAARRGGBB).
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int width;
    private final Paint paint = new Paint();

    public GridDividerItemDecoration(int width, int color) {
        this.width = width;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only right and bottom are inset, so cells in the first row or column get no line above
        // or to their left.
        outRect.set(0, 0, width, width);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            int top = child.getTop() - params.topMargin;
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            // The bottom strip runs on to right + width so it also covers the corner square; with
            // width 1, right 100 and bottom 50 it spans x up to 101 at y 50 to 51.
            c.drawRect(left, bottom, right + width, bottom + width, paint);
            c.drawRect(right, top, right + width, bottom, paint);
        }
    }
}
