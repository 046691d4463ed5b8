/*
 * Draws a grey track with a coloured selected span and two round thumbs, and turns drags into
 * clamped whole values. valueToX and xToValue convert between values and screen positions over the
 * same padded, thumb-inset width. A touch picks a thumb on down, moves it on every event, and
 * releases it on up or cancel. The setters clamp and invalidate, so drawing always reflects the
 * current fields.
 */
package com.welmera.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar with two thumbs that select a sub-range of whole numbers between the range's
 * minimum and maximum. Dragging a thumb moves its value; a thumb cannot pass the other one.
 */
public class RangeSeekBar extends View {
    private static final int TRACK_COLOR = Color.LTGRAY;
    private static final int RANGE_COLOR = Color.rgb(0x33, 0xB5, 0xE5);

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float trackHeight;

    private int absoluteMin = 0;
    private int absoluteMax = 100;
    private int selectedMin = 0;
    private int selectedMax = 100;
    /** The thumb being dragged: 0 none, 1 min, 2 max. */
    private int pressedThumb = 0;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Sizes are given in dp and converted once to pixels; the thumb radius also sets the
        // natural height and the touch reach.
        thumbRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        trackHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    /**
     * Sets the whole range and selects all of it.
     */
    public void setRangeValues(int min, int max) {
        absoluteMin = min;
        absoluteMax = max;
        selectedMin = min;
        selectedMax = max;
        invalidate();
    }

    public void setSelectedMinValue(int value) {
        // Example with range 0..100 and selectedMax 60: setting 80 gives min(80, 60) = 60, then
        // max(0, 60) = 60, so the thumbs meet instead of crossing.
        selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(int value) {
        selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin));
        invalidate();
    }

    public Integer getSelectedMaxValue() {
        return selectedMax;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height wraps the thumb diameter plus vertical padding; width takes what the parent's
        // measure spec allows.
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = valueToX(absoluteMin);
        float right = valueToX(absoluteMax);
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);

        paint.setColor(TRACK_COLOR);
        canvas.drawRect(left, centerY - trackHeight / 2, right, centerY + trackHeight / 2, paint);
        paint.setColor(RANGE_COLOR);
        // The track is painted first so the selected span and the thumbs cover it.
        canvas.drawRect(minX, centerY - trackHeight / 2, maxX, centerY + trackHeight / 2, paint);
        canvas.drawCircle(minX, centerY, thumbRadius, paint);
        canvas.drawCircle(maxX, centerY, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = thumbAt(x);
                if (pressedThumb == 0) {
                    // Returning false on a down away from both thumbs means the rest of that
                    // gesture is not delivered here.
                    return false;
                }
                setPressed(true);
                if (getParent() != null) {
                    // Stops scrolling parents from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last position is applied before the thumb is released.
                moveThumb(x);
                pressedThumb = 0;
                setPressed(false);
                return true;
        }
        return false;
    }

    /**
     * The thumb within touch distance of x, the nearer one when both are; when they overlap the
     * max thumb is taken unless it sits at the top of the range.
     */
    private int thumbAt(float x) {
        float minDistance = Math.abs(x - valueToX(selectedMin));
        float maxDistance = Math.abs(x - valueToX(selectedMax));
        float touchRadius = thumbRadius * 2;
        if (minDistance > touchRadius && maxDistance > touchRadius) {
            return 0;
        }
        if (minDistance == maxDistance) {
            // Equal distances mostly mean the thumbs share a value, and neither thumb can pass the
            // other. At the top of the range only the min thumb can move. Elsewhere, choosing max
            // lets a pair sitting at the bottom be pulled apart.
            return selectedMax == absoluteMax ? 1 : 2;
        }
        return minDistance < maxDistance ? 1 : 2;
    }

    private void moveThumb(float x) {
        int value = xToValue(x);
        if (pressedThumb == 1) {
            setSelectedMinValue(value);
        } else if (pressedThumb == 2) {
            setSelectedMaxValue(value);
        }
    }

    private float valueToX(int value) {
        float start = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        if (absoluteMax == absoluteMin) {
            return start;
        }
        // Example: width 220 px, no padding and radius 10 px give start 10 and width 200. In range
        // 0..100 the value 25 maps to 10 + 200 * 25 / 100 = 60. An empty range maps every value to
        // start to avoid dividing by zero.
        return start + width * (value - absoluteMin) / (float) (absoluteMax - absoluteMin);
    }

    private int xToValue(float x) {
        float start = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        // Before layout, or when the view is narrower than two thumbs, every touch maps to the
        // minimum.
        if (width <= 0) {
            return absoluteMin;
        }
        float fraction = Math.max(0f, Math.min(1f, (x - start) / width));
        // Positions outside the track clamp to the ends; with the numbers above, x = 60 gives 0.25
        // and the value 25, while x = 5 clamps to 0.
        return Math.round(absoluteMin + fraction * (absoluteMax - absoluteMin));
    }
}
