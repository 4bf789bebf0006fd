/*
 * Draws one indicator dot centered in its own bounds. The dot is painted with one of two
 * anti-aliased paints, chosen by the view's selected state.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

class PageIndicatorDot extends View {

    private Paint selectedPaint;
    private Paint unselectedPaint;
    private float radius;

    public PageIndicatorDot(PageIndicatorLayout pageIndicatorImage, Context context) {
        super(context);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Call this before the dot is drawn; until then the radius stays 0.
     */
    public void setStyle(float radius, int selectedColor, int unselectedColor){
        // The argument is treated as a diameter: setStyle(12, ...) gives a radius of 6.
        this.radius = radius / 2.0f;
        selectedPaint.setColor(selectedColor);
        unselectedPaint.setColor(unselectedColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = canvas.getWidth() / 2.0f;
        float cy = canvas.getHeight() / 2.0f;
        canvas.drawCircle(cx, cy, radius, isSelected() ? selectedPaint : unselectedPaint);
    }


}
