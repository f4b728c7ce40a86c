/*
 * Reserves space under each row in getItemOffsets and paints a filled rectangle into that space in
 * onDraw, before the rows themselves are drawn. Both use isLast, so the rows that get space and
 * the rows that get a line always match.
 */
package com.ds.mimacstudy.smartnplayer.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a line of the given height and colour under every row but the last, inset by padding
 * on both sides, and keeps that height of space below each such row.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final float padding;
    private final float height;
    private final Paint paint = new Paint();

    public DividerDecoration(float padding, float height, int color) {
        this.padding = padding;
        this.height = height;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!isLast(view, parent, state)) {
            // Rounded up so a fractional height still gets a whole pixel: a height of 0.5 reserves
            // 1 px.
            outRect.set(0, 0, 0, (int) Math.ceil(height));
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        float left = parent.getPaddingLeft() + padding;
        float right = parent.getWidth() - parent.getPaddingRight() - padding;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent, state)) {
                continue;
            }
            // Adds the translation so the line moves with its row during item animations.
            float top = child.getBottom() + child.getTranslationY();
            canvas.drawRect(left, top, right, top + height, paint);
        }
    }

    private static boolean isLast(View view, RecyclerView parent, RecyclerView.State state) {
        // A view with no adapter position, such as one being removed, is treated like the last row
        // and gets no space and no line. With 4 items, rows 0 to 2 get a divider.
        int position = parent.getChildAdapterPosition(view);
        return position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1;
    }
}
