/*
 * Draws a short text label on a filled rounded box in place of the characters it spans, vertically
 * centred on the surrounding line. The constructor converts fixed dp and sp sizes to pixels and
 * measures the box width once; getSize reports that width plus a gap, and draw paints the box and
 * then the centred text at the position the layout passes in.
 */
package com.cyrano.zaozao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;

public class LabelSpan extends ReplacementSpan {

    private float cornerRadius;
    private float spacing;
    private float labelHeight;
    private int backgroundColor;
    private String mText;

    private Paint backgroundPaint;
    private TextPaint textPaint;

    /**
     * Box width in pixels; getSize adds spacing after it.
     */
    private float labelWidth;
    private Context mContext;
    private float textSize;
    private int textColor;

    public LabelSpan(Context context, int backgroundColor, String label) {
        super();
        // With an empty or null label nothing is set up. labelWidth and spacing stay 0, so getSize
        // reports 0, and draw draws nothing.
        if (!TextUtils.isEmpty(label)) {
            setup(context, backgroundColor, label);
            labelWidth = measureLabel(label);
            initPaints();
        }
    }

    private void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);

        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Fixed sizes: an 18dp high box, a 5dp gap after it, a 2dp corner radius and 10sp black text.
     */
    private void setup(Context context, int backgroundColor, String text) {
        mContext = context.getApplicationContext();
        this.backgroundColor = backgroundColor;

        mText = text;
        labelHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                18, mContext.getResources().getDisplayMetrics());
        spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                5, mContext.getResources().getDisplayMetrics());
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                2, mContext.getResources().getDisplayMetrics());
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                10, mContext.getResources().getDisplayMetrics());
        textColor = Color.BLACK;
    }

    private float measureLabel(String text) {
        float width;
        // Labels longer than one character get their text bounds plus 4dp on each side; a single
        // character gets a square box as wide as labelHeight.
        if (text.length() > 1) {
            Rect bounds = new Rect();
            Paint measurePaint = new Paint();
            measurePaint.setTextSize(textSize);
            measurePaint.getTextBounds(text, 0, text.length(), bounds);

            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    4, mContext.getResources().getDisplayMetrics());
            width = bounds.width() + 2*padding;
        } else {
            width = labelHeight;
        }
        return width;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm is left unchanged, so the span reports only its width and does not change the line's
        // font metrics.
        return (int) (labelWidth + spacing);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (TextUtils.isEmpty(mText)) {
            return;
        }
        Paint backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);

        // 绘制背景
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Centres the box on the line's ascent-to-descent band. With ascent -30, descent 8 and
        // labelHeight 18: topY = (38 - 18) / 2 + y = y + 10 and offsetY = y - 20, so the box spans
        // y - 20 to y - 2 and its centre, y - 11, matches the band's centre between y - 30 and y +
        // 8.
        float topY = (fontMetrics.descent - fontMetrics.ascent - labelHeight) / 2 + y;
        float offsetY = fontMetrics.ascent + topY;
        RectF rect = new RectF(x, offsetY, x + labelWidth, offsetY + labelHeight);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, backgroundPaint);


        TextPaint textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 绘制文字
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.bottom - metrics.top;
        // Centre alignment puts the text's middle at x plus half the box width; the baseline
        // places the text's top-to-bottom extent centred inside the box.
        canvas.drawText(mText, labelWidth/2 + x, offsetY + (labelHeight - textHeight)/2 - metrics.top, textPaint);
    }
}
