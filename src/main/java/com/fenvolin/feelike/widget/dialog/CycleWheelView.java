package com.fenvolin.feelike.widget.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: wheelSize rows are shown and the middle one is selected. A drag or fling turns
 * the wheel and it settles on the nearest row. With cycling on, the first label follows the last.
 */
public class CycleWheelView extends View {

    private static final int DEFAULT_ROW_DP = 40;

    private final List<String> labels = new ArrayList<>();
    private String unit = "";
    private int wheelSize = 5;
    private float labelSize;
    private float labelSelectSize;
    private int labelColor = Color.GRAY;
    private int labelSelectColor = Color.BLACK;
    private float alphaGradual = 0.7f;
    private boolean cycleEnable = true;
    private int dividerColor = Color.LTGRAY;
    private int dividerHeight = 1;
    private int solidColor = Color.WHITE;
    private int selectedSolidColor = Color.WHITE;

    /** Wheel position in rows: 2.5 is halfway between the third and the fourth label. */
    private float position;
    private int selection;
    private WheelItemSelectedListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private float lastY;
    private boolean dragging;
    /** Row height in pixels that the scroller works in. */
    private int scrollUnit = 1;

    public CycleWheelView(Context context) {
        this(context, null);
    }

    public CycleWheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CycleWheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);
        labelSize = sp(16);
        labelSelectSize = sp(16);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * The size must be odd, so there is a middle row.
     */
    public void setWheelSize(int wheelSize) {
        if (wheelSize < 1 || wheelSize % 2 == 0) {
            throw new IllegalArgumentException("wheel size must be odd: " + wheelSize);
        }
        this.wheelSize = wheelSize;
        requestLayout();
    }

    public void setLabelSize(float sizeSp) {
        this.labelSize = sp(sizeSp);
        invalidate();
    }

    public void setLabelSelectSize(float sizeSp) {
        this.labelSelectSize = sp(sizeSp);
        invalidate();
    }

    public void setLabelColor(int color) {
        this.labelColor = color;
        invalidate();
    }

    public void setLabelSelectColor(int color) {
        this.labelSelectColor = color;
        invalidate();
    }

    /**
     * Each row away from the middle multiplies the label alpha by this factor.
     */
    public void setAlphaGradual(float alphaGradual) {
        this.alphaGradual = alphaGradual;
        invalidate();
    }

    public void setCycleEnable(boolean cycleEnable) {
        this.cycleEnable = cycleEnable;
        invalidate();
    }

    /**
     * The two lines around the selected row.
     */
    public void setDivider(int color, int height) {
        this.dividerColor = color;
        this.dividerHeight = height;
        invalidate();
    }

    /**
     * Background of the other rows and of the selected row.
     */
    public void setSolid(int unselectedColor, int selectedColor) {
        this.solidColor = unselectedColor;
        this.selectedSolidColor = selectedColor;
        invalidate();
    }

    /**
     * Replaces the labels and selects the first one, which the listener is told. The unit is drawn
     * after each label but is not part of getSelectLabel.
     */
    public void setLabels(List<String> labels, String unit) {
        scroller.forceFinished(true);
        this.labels.clear();
        if (labels != null) {
            this.labels.addAll(labels);
        }
        this.unit = unit == null ? "" : unit;
        position = 0;
        selection = 0;
        invalidate();
        report();
    }

    /**
     * Turns the wheel to the label at this index and tells the listener, as a settled turn does.
     */
    public void selection(int index) {
        if (labels.isEmpty()) return;
        scroller.forceFinished(true);
        selection = Math.max(0, Math.min(index, labels.size() - 1));
        position = selection;
        invalidate();
        report();
    }

    private void report() {
        if (listener != null && !labels.isEmpty()) listener.onItemSelected(selection, labels.get(selection));
    }

    /**
     * -1 while there are no labels.
     */
    public int getSelection() {
        return labels.isEmpty() ? -1 : selection;
    }

    public String getSelectLabel() {
        return labels.isEmpty() ? "" : labels.get(selection);
    }

    public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (dp(DEFAULT_ROW_DP) * wheelSize);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float rowHeight() {
        return getHeight() > 0 ? (float) getHeight() / wheelSize : dp(DEFAULT_ROW_DP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float rowHeight = rowHeight();
        float middleTop = rowHeight * (wheelSize / 2);
        canvas.drawColor(solidColor);
        paint.setColor(selectedSolidColor);
        canvas.drawRect(0, middleTop, getWidth(), middleTop + rowHeight, paint);
        paint.setColor(dividerColor);
        canvas.drawRect(0, middleTop, getWidth(), middleTop + dividerHeight, paint);
        canvas.drawRect(0, middleTop + rowHeight - dividerHeight, getWidth(), middleTop + rowHeight, paint);
        if (labels.isEmpty()) return;

        int first = (int) Math.floor(position) - wheelSize / 2 - 1;
        int last = (int) Math.ceil(position) + wheelSize / 2 + 1;
        for (int row = first; row <= last; row++) {
            int index = labelIndex(row);
            if (index < 0) continue;
            float offset = row - position;
            float centerY = middleTop + rowHeight / 2 + offset * rowHeight;
            boolean selected = Math.abs(offset) < 0.5f;
            paint.setTextSize(selected ? labelSelectSize : labelSize);
            paint.setColor(selected ? labelSelectColor : labelColor);
            paint.setAlpha((int) (Color.alpha(paint.getColor()) * Math.pow(alphaGradual, Math.abs(offset))));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = centerY - (metrics.ascent + metrics.descent) / 2;
            canvas.drawText(labels.get(index) + unit, getWidth() / 2f, baseline, paint);
        }
    }

    /**
     * The label shown at a row, or -1 for a row past either end of a non-cycling wheel.
     */
    private int labelIndex(int row) {
        int size = labels.size();
        if (cycleEnable) return ((row % size) + size) % size;
        return row >= 0 && row < size ? row : -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (labels.isEmpty()) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                dragging = true;
                lastY = event.getY();
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up turns the wheel on to later labels.
                position = clamp(position + (lastY - event.getY()) / rowHeight());
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                scrollUnit = Math.max(1, (int) rowHeight());
                int start = Math.round(position * scrollUnit);
                // The fling distance decides the row the wheel turns to, ending exactly on it.
                scroller.fling(0, start, 0, (int) -velocity, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                int end = Math.round(clamp(Math.round((float) scroller.getFinalY() / scrollUnit))) * scrollUnit;
                scroller.forceFinished(true);
                scroller.startScroll(0, start, 0, end - start, Math.min(800, 200 + Math.abs(end - start) / 4));
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void computeScroll() {
        if (dragging) return;
        if (scroller.computeScrollOffset()) {
            position = clamp((float) scroller.getCurrY() / scrollUnit);
            invalidate();
            if (!scroller.isFinished()) return;
        } else if (position == Math.round(position)) {
            return;
        }
        settle();
    }

    private float clamp(float value) {
        if (cycleEnable) return value;
        return Math.max(0, Math.min(value, labels.size() - 1));
    }

    /**
     * Snaps to the nearest row and reports it when the selection changed.
     */
    private void settle() {
        scroller.forceFinished(true);
        if (labels.isEmpty()) return;
        int row = Math.round(position);
        int index = labelIndex(row);
        position = cycleEnable ? index : row;
        invalidate();
        if (index != selection) {
            selection = index;
            if (listener != null) listener.onItemSelected(selection, labels.get(selection));
        }
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public interface WheelItemSelectedListener {
        void onItemSelected(int position, String label);
    }
}
