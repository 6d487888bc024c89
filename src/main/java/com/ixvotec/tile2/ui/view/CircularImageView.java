/*
 * Draws the image through a circular clip centred in the view, then strokes an optional ring over
 * it. The styling is read once from attributes in the constructor. The clip path is reused on
 * every draw rather than created anew.
 */
package com.ixvotec.tile2.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixvotec.tiles2.R;

/**
 * An image clipped to a circle, with an optional ring (border, border_width, border_color) and
 * shadow under the ring.
 */
public class CircularImageView extends ImageView {
    private final Path clip = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean border;
    private float borderWidth;

    public CircularImageView(Context context) {
        this(context, null);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        // Inflation with two arguments takes its defaults from the theme's circularImageViewStyle.
        this(context, attrs, R.attr.circularImageViewStyle);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView, defStyle, 0);
        border = a.getBoolean(R.styleable.CircularImageView_border, false);
        borderWidth = a.getDimension(R.styleable.CircularImageView_border_width, 0);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(a.getColor(R.styleable.CircularImageView_border_color, Color.WHITE));
        if (a.getBoolean(R.styleable.CircularImageView_shadow, false)) {
            // Shadow layers on shapes need software rendering, so the layer type is switched
            // before the shadow is set.
            setLayerType(LAYER_TYPE_SOFTWARE, borderPaint);
            borderPaint.setShadowLayer(4f, 0f, 2f, Color.BLACK);
        }
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The circle fits the shorter side: a 100×80 view gives centre (50, 40) and radius 40.
        float radius = Math.min(cx, cy);
        clip.reset();
        clip.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        // Restoring before the ring leaves the ring and its shadow outside the clip.
        canvas.restore();
        if (border && borderWidth > 0) {
            // A stroke is centred on its path, so pulling the radius in by half the width keeps
            // the ring inside the circle: width 4 on radius 40 draws at 38 and covers 36 to 40.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2, borderPaint);
        }
    }
}
