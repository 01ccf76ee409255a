/*
 * Keeps the range as ints, taken from absoluteMin and absoluteMax by intValue, so fractional
 * bounds are truncated. It maps values to x along a track inset by the thumb radius: valueToX for
 * drawing and the touch test, and moveThumb's fraction for the reverse. The thumb is chosen on
 * ACTION_DOWN and kept in pressedMin through the move and up events. toValue turns ints back into
 * the caller's Number type.
 */
package com.talvevia.countrywide.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Seek bar with two thumbs on one track, selecting a whole-number range within [absoluteMin,
 * absoluteMax] with min <= max. A touch takes the nearer thumb and moves it to the finger. The
 * listener hears of the user's changes only, while dragging when notifyWhileDragging is set and
 * on release otherwise; the setters clamp silently.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T> {
        void rangeSeekBarValuesChanged(T minValue, T maxValue);
    }

    private final T absoluteMin;
    private final int min, max;
    /**
     * Kept with min <= selectedMin <= selectedMax <= max by both the setters and moveThumb.
     */
    private int selectedMin, selectedMax;
    private boolean notifyWhileDragging;
    private boolean pressedMin;
    private OnRangeSeekBarChangeListener<T> listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Thumb radius; the track is inset by it at both ends so the thumbs stay inside the view */
    private final float radius;

    public RangeSeekBar(T absoluteMin, T absoluteMax, Context context) {
        super(context);
        this.absoluteMin = absoluteMin;
        min = absoluteMin.intValue();
        max = absoluteMax.intValue();
        selectedMin = min;
        selectedMax = max;
        // Twelve density-independent pixels, e.g. 24 px at density 2.
        radius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setSelectedMinValue(T value) {
        // Clamped against the current selectedMax, so order matters: with the max at 50, setting
        // the min to 80 gives 50, so set the max first when raising both.
        selectedMin = Math.max(min, Math.min(selectedMax, value.intValue()));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        selectedMax = Math.max(selectedMin, Math.min(max, value.intValue()));
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Falls back to 200 px when the parent sets no width; the height asks for two thumb
        // diameters, 96 px at radius 24, within what the spec allows.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 200
                : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize((int) (4 * radius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        // Gray full track, then the selected span over it, then both thumbs, the max thumb last so
        // it covers the min thumb where they meet.
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
        canvas.drawLine(valueToX(selectedMin), y, valueToX(selectedMax), y, paint);
        for (int value : new int[] { selectedMin, selectedMax }) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(valueToX(value), y, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.DKGRAY);
            canvas.drawCircle(valueToX(value), y, radius, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        boolean changed = false;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // Thumbs on one spot: the min thumb goes left of it, or when both sit at the top.
            float toMin = Math.abs(x - valueToX(selectedMin)), toMax = Math.abs(x - valueToX(selectedMax));
            // A tie between separate thumbs, with the finger exactly midway, takes the max thumb
            // unless it sits at max. When both sit at max, the min thumb is taken so the pair can
            // be pulled left.
            pressedMin = toMin < toMax || (toMin == toMax && (x < valueToX(selectedMin) || selectedMax == max));
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            changed = moveThumb(x);
            break;
        case MotionEvent.ACTION_MOVE:
            changed = moveThumb(x);
            break;
        case MotionEvent.ACTION_UP:
            // Without drag notifying, moveThumb always returns false, so every release notifies,
            // changed or not; with it, the release notifies only if this last move changed a
            // value.
            changed = moveThumb(x) || !notifyWhileDragging;
            break;
        }
        if (changed && listener != null) {
            listener.rangeSeekBarValuesChanged(toValue(selectedMin), toValue(selectedMax));
        }
        return true;
    }

    /** Moves the pressed thumb to the value nearest x; reports a change only for drag notifying */
    private boolean moveThumb(float x) {
        // Example: width 224 and radius 12 leave a 200 wide track; x 112 gives fraction 0.5, so
        // with min 0 and max 100 the value is 50. Touches past the ends clamp to 0 or 1, and the
        // Math.max keeps an unlaid view from dividing by zero.
        float fraction = (x - radius) / Math.max(1, getWidth() - 2 * radius);
        int value = Math.round(min + Math.max(0, Math.min(1, fraction)) * (max - min));
        int oldMin = selectedMin, oldMax = selectedMax;
        if (pressedMin) {
            // The pressed thumb stops at the other one rather than pushing it.
            selectedMin = Math.min(value, selectedMax);
        } else {
            selectedMax = Math.max(value, selectedMin);
        }
        invalidate();
        return notifyWhileDragging && (oldMin != selectedMin || oldMax != selectedMax);
    }

    private float valueToX(int value) {
        // Inverse of moveThumb: value 50 in that example maps back to 12 + 50 * 200 / 100 = 112;
        // with min equal to max every value sits at the left end.
        return radius + (max == min ? 0 : (value - min) * (getWidth() - 2 * radius) / (max - min));
    }

    /** Boxes a whole number as the type of absoluteMin */
    @SuppressWarnings("unchecked")
    private T toValue(int value) {
        Number number = Integer.valueOf(value);
        // Any other Number type gets an Integer.
        if (absoluteMin instanceof Long) {
            number = Long.valueOf(value);
        } else if (absoluteMin instanceof Double) {
            number = Double.valueOf(value);
        } else if (absoluteMin instanceof Float) {
            number = Float.valueOf(value);
        }
        return (T) number;
    }
}
