/*
 * Everything works on tick indices. The constructor turns tickStart, tickEnd and tickInterval into
 * a tick count and puts the pins on the first and last ticks; with the defaults, (5 - 0) / 1 + 1
 * gives six ticks, 0 to 5. setRangePinsByValue and touch moves set the two indices, and drawing,
 * hit tests and the listener's values map those indices back to x positions or tick values. On
 * touch down the nearer pin is picked and follows the finger to the nearest tick, clamped so the
 * left index never passes the right.
 */
package com.appyvet.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for material-range-bar 1.x's com.appyvet.rangebar.RangeBar (setRangePinsByValue,
 * setOnRangeBarChangeListener, getLeftPinValue, getRightPinValue): the library is not served. A
 * horizontal bar of ticks from tickStart to tickEnd every tickInterval, read from the layout's
 * attributes of those names (defaults 0, 5 and 1 as in the library), with two pins the user drags
 * from tick to tick. Pin values are the tick values, whole numbers printed without decimals.
 */
public class RangeBar extends View {

    private float mTickStart = 0;
    private float mTickEnd = 5;
    private float mTickInterval = 1;
    private int mTickCount;

    private int mLeftIndex;
    private int mRightIndex;
    private boolean mDraggingLeft;
    private boolean mDragging;

    private OnRangeBarChangeListener mListener;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeBar(Context context) {
        this(context, null);
    }

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("tickStart".equals(name)) {
                    mTickStart = Float.parseFloat(attrs.getAttributeValue(i));
                } else if ("tickEnd".equals(name)) {
                    mTickEnd = Float.parseFloat(attrs.getAttributeValue(i));
                } else if ("tickInterval".equals(name)) {
                    mTickInterval = Float.parseFloat(attrs.getAttributeValue(i));
                }
            }
        }
        mTickCount = (int) ((mTickEnd - mTickStart) / mTickInterval) + 1;
        mLeftIndex = 0;
        mRightIndex = mTickCount - 1;
        mBarPaint.setColor(Color.LTGRAY);
        mBarPaint.setStrokeWidth(dp(2));
        mPinPaint.setColor(Color.rgb(0x00, 0x99, 0xCC));
        mPinPaint.setStrokeWidth(dp(4));
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * Moves the pins to the ticks of the given values; values off the bar are refused.
     */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        if (leftPinValue < mTickStart || leftPinValue > mTickEnd
                || rightPinValue < mTickStart || rightPinValue > mTickEnd) {
            throw new IllegalArgumentException("Pin value left " + leftPinValue + ", or right "
                    + rightPinValue + " is out of bounds. Check that it is greater than the minimum ("
                    + mTickStart + ") and less than the maximum value (" + mTickEnd + ")");
        }
        mLeftIndex = Math.round((leftPinValue - mTickStart) / mTickInterval);
        mRightIndex = Math.round((rightPinValue - mTickStart) / mTickInterval);
        invalidate();
        notifyListener();
    }

    public String getLeftPinValue() {
        return getPinValue(mLeftIndex);
    }

    public String getRightPinValue() {
        return getPinValue(mRightIndex);
    }

    private String getPinValue(int tickIndex) {
        float value = tickIndex == mTickCount - 1 ? mTickEnd : mTickStart + tickIndex * mTickInterval;
        if (value == Math.ceil(value)) {
            return String.valueOf((int) value);
        }
        return String.valueOf(value);
    }

    private void notifyListener() {
        if (mListener != null) {
            mListener.onRangeChangeListener(this, mLeftIndex, mRightIndex, getLeftPinValue(), getRightPinValue());
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float barLeft() {
        return getPaddingLeft() + dp(12);
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - dp(12);
    }

    private float tickX(int index) {
        if (mTickCount < 2) {
            return barLeft();
        }
        return barLeft() + (barRight() - barLeft()) * index / (mTickCount - 1);
    }

    private int nearestIndex(float x) {
        if (mTickCount < 2 || barRight() <= barLeft()) {
            return 0;
        }
        int index = Math.round((x - barLeft()) / (barRight() - barLeft()) * (mTickCount - 1));
        return Math.max(0, Math.min(mTickCount - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) dp(48) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        canvas.drawLine(barLeft(), y, barRight(), y, mBarPaint);
        for (int i = 0; i < mTickCount; i++) {
            canvas.drawCircle(tickX(i), y, dp(1.5f), mBarPaint);
        }
        canvas.drawLine(tickX(mLeftIndex), y, tickX(mRightIndex), y, mPinPaint);
        canvas.drawCircle(tickX(mLeftIndex), y, dp(8), mPinPaint);
        canvas.drawCircle(tickX(mRightIndex), y, dp(8), mPinPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int index = nearestIndex(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The pin nearer to the touch is dragged; on a tie the one on the touched side.
                float toLeft = Math.abs(event.getX() - tickX(mLeftIndex));
                float toRight = Math.abs(event.getX() - tickX(mRightIndex));
                mDraggingLeft = toLeft < toRight || (toLeft == toRight && event.getX() < tickX(mLeftIndex));
                mDragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                movePin(index);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    movePin(index);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
        }
        return false;
    }

    private void movePin(int index) {
        int left = mLeftIndex;
        int right = mRightIndex;
        if (mDraggingLeft) {
            left = Math.min(index, mRightIndex);
        } else {
            right = Math.max(index, mLeftIndex);
        }
        if (left != mLeftIndex || right != mRightIndex) {
            mLeftIndex = left;
            mRightIndex = right;
            invalidate();
            notifyListener();
        }
    }

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex,
                                   String leftPinValue, String rightPinValue);
    }
}
