/*
 * Keeps the selection as two fractions and converts them on demand. It turns them into values of T
 * through the absolute range, and into pixels through the view width less one thumb radius at each
 * end. Touch handling picks a thumb on ACTION_DOWN, moves it on MOVE and UP clamped against the
 * other, and reports only real changes. Drawing reads the same fractions, so each change is
 * followed by invalidate. Both setters and drags keep min <= max by clamping against the other
 * thumb.
 */
package com.fenrevel.joinvideos.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. A touch takes
 * the nearer thumb, a drag moves it (never past the other thumb), and the listener is told of each
 * change that the drag makes.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    /** Kept for its type, which the selected values are returned in. */
    private final T absoluteMinValue;
    /**
     * Both ends are held as doubles so every conversion works in one type.
     */
    private final double absoluteMin, absoluteMax;
    /**
     * Twelve dp converted to px; it sets both the thumb size and the inset at each end of the
     * track.
     */
    private final float thumbRadius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The selection as fractions of the bar, 0 at its start and 1 at its end. */
    private double normalizedMinValue = 0d, normalizedMaxValue = 1d;
    /**
     * These flags name the thumb the current gesture moves; they are set on DOWN and cleared on UP
     * or CANCEL.
     */
    private boolean draggingMinThumb, draggingMaxThumb;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        absoluteMin = absoluteMinValue.doubleValue();
        absoluteMax = absoluteMaxValue.doubleValue();
        // density maps dp to px, so a density of 2 gives a 24 px radius.
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    public T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    public void setSelectedMinValue(T value) {
        // The order of calls matters when both ends move. From 0.2..0.3, setting min to 0.6 first
        // clamps it to 0.3, so set max first when moving the range up.
        normalizedMinValue = Math.min(valueToNormalized(value), normalizedMaxValue);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMaxValue = Math.max(valueToNormalized(value), normalizedMinValue);
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Linear map back to the absolute range: with 0..10000, a fraction of 0.25 gives 2500.
        double value = absoluteMin + normalized * (absoluteMax - absoluteMin);
        if (absoluteMinValue instanceof Integer) {
            // Integer and Long are rounded, not truncated: 0.35 of 0..10 is 3.5, which gives 4.
            return (T) Integer.valueOf((int) Math.round(value));
        } else if (absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(value));
        } else if (absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) value);
        }
        // Any type not matched above comes back as a Double.
        return (T) Double.valueOf(value);
    }

    private double valueToNormalized(T value) {
        // Guards the division below; an empty range puts every value at the start.
        if (absoluteMax == absoluteMin) {
            return 0d;
        }
        double normalized = (value.doubleValue() - absoluteMin) / (absoluteMax - absoluteMin);
        // Values outside the absolute range are clamped to the ends.
        return Math.max(0d, Math.min(1d, normalized));
    }

    private float normalizedToScreen(double normalized) {
        // Example: with width 300 and radius 24, a fraction of 0.5 lands at 24 + 0.5 * 252 = 150.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double screenToNormalized(float x) {
        float width = getWidth() - 2 * thumbRadius;
        // A view no wider than two radii, as before layout, has no track, so every touch maps to
        // 0.
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width constraint the bar is 200 px wide; the height always fits one thumb's
        // diameter plus 2 px.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? 200 : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, (int) (thumbRadius * 2 + 2));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Example: width 300, radius 24, thumbs at 0.2 and 0.8. A touch at x 200 gives
                // 0.70, which is nearer 0.8, so the max thumb is taken.
                double touched = screenToNormalized(event.getX());
                // The nearer thumb is taken; where both thumbs meet, the side of the touch decides.
                if (Math.abs(touched - normalizedMinValue) < Math.abs(touched - normalizedMaxValue)
                        || (normalizedMinValue == normalizedMaxValue && touched < normalizedMinValue)) {
                    draggingMinThumb = true;
                } else {
                    // Equal distances from two separate thumbs also land here, so ties go to the
                    // max thumb.
                    draggingMaxThumb = true;
                }
                setPressed(true);
                // Keeps a scrolling parent from taking over the gesture once the drag starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // UP shares this path so the lift position is applied before the drag ends.
                double position = screenToNormalized(event.getX());
                double oldMin = normalizedMinValue, oldMax = normalizedMaxValue;
                if (draggingMinThumb) {
                    // A min thumb dragged past the max stops on it rather than crossing.
                    normalizedMinValue = Math.min(position, normalizedMaxValue);
                } else if (draggingMaxThumb) {
                    normalizedMaxValue = Math.max(position, normalizedMinValue);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    draggingMinThumb = draggingMaxThumb = false;
                    setPressed(false);
                }
                invalidate();
                // The check uses the fractions from before this event, so a MOVE that does not
                // shift the thumb sends no callback.
                if (listener != null && (oldMin != normalizedMinValue || oldMax != normalizedMaxValue)) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            // A cancelled gesture keeps the position the last MOVE set and sends no callback.
            case MotionEvent.ACTION_CANCEL:
                draggingMinThumb = draggingMaxThumb = false;
                setPressed(false);
                return true;
        }
        // Any other action is not consumed.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.GRAY);
        // The grey track runs between the thumb centres at the two ends. The green segment is
        // drawn over it between the thumbs, and the thumbs go on top.
        canvas.drawLine(thumbRadius, centerY, getWidth() - thumbRadius, centerY, paint);
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        paint.setColor(Color.rgb(0x2E, 0x9E, 0x4F));
        canvas.drawLine(minX, centerY, maxX, centerY, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(minX, centerY, thumbRadius, paint);
        canvas.drawCircle(maxX, centerY, thumbRadius, paint);
    }
}
