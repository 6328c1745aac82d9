/*
 * Its width and its drawing both come from the drawable's bounds: getSize reports their right edge
 * as the width, and draw shifts the canvas so the drawable's vertical middle lines up with the
 * text's.
 */
package com.cyrano.zaozao.video2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

/**
 * Draws a drawable in place of the spanned characters, centred on the text line. The drawable's
 * bounds must be set before; the span is as wide as them.
 */
public class IconSpan extends ReplacementSpan {

    private Drawable drawable;

    public IconSpan(Drawable drawable) {
        this.drawable = drawable;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm is left unchanged, so the line keeps the font's height even when the icon is taller.
        return drawable.getBounds().right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Centre of the text between ascent and descent, measured from the baseline y.
        int centerY = y + (fm.descent + fm.ascent) / 2;
        canvas.save();
        // Example: ascent -40 and descent 10 give centerY = y - 15; a 30 px drawable with bounds
        // from 0 is then drawn from y - 30 to y. save and restore keep the shift from reaching
        // later drawing.
        canvas.translate(x, centerY - drawable.getBounds().height() / 2f);
        drawable.draw(canvas);
        canvas.restore();
    }
}
