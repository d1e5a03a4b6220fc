// Stand-in for AVLoadingIndicatorView (com.wang.avi), written for this app; not the library itself.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/** A loading indicator drawn as a rotating arc; usable from XML or code. */
public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public AVLoadingIndicatorView(Context context) { this(context, null); }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Custom XML attributes such as indicatorName and indicatorColor are never read, so every
        // instance is the same gray arc, while the library draws the named indicator in the given
        // color.
        paint.setColor(Color.GRAY);
    }

    public void show() { setVisibility(VISIBLE); invalidate(); }

    public void hide() { setVisibility(GONE); }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthSpec), resolveSize(size, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float side = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        if (side <= 0) return;
        float stroke = side / 10f;
        paint.setStrokeWidth(stroke);
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - side) / 2f + stroke / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - side) / 2f + stroke / 2f;
        oval.set(left, top, left + side - stroke, top + side - stroke);
        float angle = (SystemClock.uptimeMillis() % 1000L) * 0.36f; // one turn per second
        canvas.drawArc(oval, angle, 270f, false, paint);
        if (getVisibility() == VISIBLE && isAttachedToWindow()) postInvalidateOnAnimation();
    }
}
