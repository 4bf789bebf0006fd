/*
 * Draws a run of text and replaces its middle with "..." when the run is longer than maxWidth
 * characters. Any BackgroundColorSpan in the run is painted as a rectangle under the shortened
 * text. getSize measures the same shortened text, so the width the layout reserves matches what
 * draw paints. Both methods decide whether to shorten with the same test and build the result
 * through ellipsize.
 */
package net.evvotec.sync.util.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ReplacementSpan;
import android.text.style.UpdateLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class EllipsizeSpan extends ReplacementSpan implements UpdateLayout {

    /**
     * Counts characters, not pixels; a value of zero or less turns shortening off.
     */
    private int maxWidth = 0;

    private final RectF bounds = new RectF();
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EllipsizeSpan(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    private CharSequence ellipsize(CharSequence text, int start, int end) {
        // Keeps maxWidth / 2 characters at each end. For start 0, end 20 and maxWidth 10 it keeps
        // 0..5 and 15..20, giving five characters, "...", then five more; a maxWidth of 1 leaves
        // only "...".
        int displayStart = start + maxWidth / 2, displayEnd = end - maxWidth / 2;

        StringBuilder sb = new StringBuilder();

        if (displayStart - start > 0)
            sb.append(text.subSequence(start, displayStart));

        sb.append("...");

        if (end - displayEnd > 0)
            sb.append(text.subSequence(displayEnd, end));

        return sb.toString();
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top,
                     int y, int bottom, @NonNull Paint paint) {

        final CharSequence toDraw = (maxWidth > 0 && end - start > maxWidth)
                ? ellipsize(text, start, end)
                : text.subSequence(start, end);

        if (text instanceof Spanned) {
            final boolean ellipsized = maxWidth > 0 && end - start > maxWidth;
            // Without shortening, both bounds equal end, so the middle branches below are skipped
            // and offsets are measured against text identical to the original.
            int displayStart = ellipsized ? start + maxWidth / 2 : end,
                    displayEnd = ellipsized ? end - maxWidth / 2 : end;

            final Spanned spanned = (Spanned) text;
            final BackgroundColorSpan[] spans = spanned.getSpans(start, end, BackgroundColorSpan.class);

            for (final BackgroundColorSpan span : spans) {
                final int spanStart = spanned.getSpanStart(span);
                final int spanEnd = spanned.getSpanEnd(span);

                backgroundPaint.setColor(span.getBackgroundColor());
                // Left and right both start at x, and the branches below add the offset of the
                // span's start and end within the drawn text.
                bounds.set(x, top, x, bottom);

                // A span starting in the kept tail is placed by measuring back from the end of the
                // drawn text. One starting inside the removed middle is placed at the "...", and
                // one starting before start is clipped to x.
                if (spanStart >= displayEnd) {
                    bounds.left += paint.measureText(toDraw, 0, toDraw.length())
                            - paint.measureText(text, spanStart, end);
                } else if (spanStart >= displayStart)
                    bounds.left += paint.measureText(toDraw, 0, displayStart - start);
                else
                    bounds.left += (spanStart >= start) ? paint.measureText(text, start, spanStart) : 0;

                // A span ending inside the removed middle stretches to the end of the "...", so
                // the marker is covered.
                if (spanEnd >= displayEnd) {
                    bounds.right += paint.measureText(toDraw,0, toDraw.length())
                            - paint.measureText(text, spanEnd, end);
                 } else if (spanEnd >= displayStart)
                    bounds.right += paint.measureText(toDraw,0, displayStart - start) +
                            paint.measureText("...");
                else
                    bounds.right += (spanEnd >= start) ? paint.measureText(text, start, spanEnd) : 0;

                canvas.drawRect(bounds, backgroundPaint);
            }
        }
        // Text is drawn after the rectangles so they sit underneath it.
        canvas.drawText(toDraw, 0, toDraw.length(), x, y, paint);
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {

        if (maxWidth > 0 && end - start > maxWidth) {
            // The cast holds because ellipsize returns the result of StringBuilder.toString().
            String toMeasure = (String) ellipsize(text, start, end);
            return (int) paint.measureText(toMeasure, 0, toMeasure.length());
        } else
            return (int) paint.measureText(text, start, end);
    }
}
