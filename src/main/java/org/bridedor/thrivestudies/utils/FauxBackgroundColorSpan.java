package org.bridedor.thrivestudies.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Paints a solid rectangle behind its text, the full height of each line it covers and padding
 * pixels wider on both sides, then draws the text over it in the foreground colour. Each line of
 * a multi-line span gets its own rectangle.
 */
public class FauxBackgroundColorSpan extends ReplacementSpan {

    private final int backgroundColor;
    private final int foregroundColor;
    private final int padding;

    public FauxBackgroundColorSpan(int backgroundColor, int foregroundColor, int padding) {
        this.backgroundColor = backgroundColor;
        this.foregroundColor = foregroundColor;
        this.padding = padding;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Keeps the line height of the plain text.
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        end = visibleEnd(text, start, end);
        return Math.round(paint.measureText(text, start, end)) + 2 * padding;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        end = visibleEnd(text, start, end);
        float width = paint.measureText(text, start, end) + 2 * padding;
        int color = paint.getColor();

        paint.setColor(backgroundColor);
        canvas.drawRect(x, top, x + width, bottom, paint);

        paint.setColor(foregroundColor);
        canvas.drawText(text, start, end, x + padding, y, paint);

        paint.setColor(color);
    }

    // The line breaks inside the span are neither measured nor drawn.
    private static int visibleEnd(CharSequence text, int start, int end) {
        while (end > start && text.charAt(end - 1) == '\n') {
            end--;
        }
        return end;
    }
}
