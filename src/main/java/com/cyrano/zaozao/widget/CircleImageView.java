/*
 * Circular image view: onDraw clips the normal ImageView drawing to a circle centred in the view
 * and then strokes a ring with the border paint. The setters only store their values and
 * invalidate.
 */
package com.cyrano.zaozao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cut to a circle, with an optional ring. With the border overlaid
 * the ring is drawn over the image's edge; otherwise the image circle shrinks by the ring's width.
 */
public class CircleImageView extends ImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clipPath = new Path();
    private int borderWidth;
    private boolean borderOverlay;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBorderOverlay(boolean overlay) {
        borderOverlay = overlay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // Example: a 100x80 view gives radius 40. With border 4 and no overlay, the image circle
        // has radius 36.
        float imageRadius = borderOverlay ? radius : radius - borderWidth;
        clipPath.reset();
        // max keeps the radius at zero when the border is wider than half the view.
        clipPath.addCircle(cx, cy, Math.max(imageRadius, 0), Path.Direction.CW);
        // The clip is saved and restored so that the ring drawn after it is not cut away.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            // A stroke is centred on its path, so radius 40 with width 4 is drawn at 38 and covers
            // 36 to 40, inside the view.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }
}
