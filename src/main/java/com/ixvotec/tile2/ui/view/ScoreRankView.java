/*
 * Holds one drawable and a count set by setRank. It sizes itself to the icons placed side by side
 * and draws them as equal squares centred in its bounds.
 */
package com.ixvotec.tile2.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the rank of a game result as a row of icons: count stars or count crowns.
 */
public class ScoreRankView extends View {
    private Drawable icon;
    private int count;

    public ScoreRankView(Context context) {
        super(context);
    }

    public ScoreRankView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRank(int iconResId, int count) {
        this.icon = getResources().getDrawable(iconResId);
        this.count = count;
        // A new layout is requested because the measured size depends on the icon and the count;
        // invalidate forces the redraw.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0;
        int h = 0;
        if (icon != null && count > 0) {
            w = icon.getIntrinsicWidth() * count;
            h = icon.getIntrinsicHeight();
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (icon == null || count <= 0) {
            return;
        }
        // Each icon gets a square no wider than its share of the width: a 300×80 view with count 3
        // gives size 80, left 30 and top 0.
        int size = Math.min(getWidth() / count, getHeight());
        int left = (getWidth() - size * count) / 2;
        int top = (getHeight() - size) / 2;
        for (int i = 0; i < count; i++) {
            icon.setBounds(left + i * size, top, left + (i + 1) * size, top + size);
            icon.draw(canvas);
        }
    }
}
