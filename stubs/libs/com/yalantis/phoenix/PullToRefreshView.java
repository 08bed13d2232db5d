/*
 * mCurrentOffsetTop is the shared state: touch handling and setRefreshing change it through
 * setTargetOffsetTop, which shifts the target at once, and onLayout reapplies it so a relayout
 * keeps the pulled position. ensureTarget finds the target lazily as the last child that isn't the
 * spinner. The spinner sits centred in the top band, mTotalDragDistance (120 dp) high, that a pull
 * reveals. onInterceptTouchEvent takes the gesture only once a downward move passes the touch slop
 * while the target is at its top and not refreshing. onTouchEvent then caps the offset at 1.5
 * times that distance.
 */
package com.yalantis.phoenix;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * Stand-in for Yalantis Phoenix's com.yalantis.phoenix.PullToRefreshView (setOnRefreshListener,
 * setRefreshing): the library is not served. As in Phoenix it holds one target child (the list)
 * and, above it, a refresh view (here a plain spinner instead of the sun-and-city drawing). Pulling
 * the target down while it is scrolled to its top drags it at half the finger's speed; let go past
 * the refresh distance it stays open, spinning, and the listener's onRefresh runs, else it springs
 * back. setRefreshing opens or closes it without calling the listener.
 */
public class PullToRefreshView extends ViewGroup {

    private static final float DRAG_RATE = .5f;
    private static final int DRAG_MAX_DISTANCE = 120;

    private View mTarget;
    private final ProgressBar mRefreshView;
    private final int mTotalDragDistance;
    private final int mTouchSlop;
    private int mCurrentOffsetTop;
    private boolean mRefreshing;
    private boolean mIsBeingDragged;
    private float mInitialMotionY;
    private int mActivePointerId = -1;
    private OnRefreshListener mListener;

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTotalDragDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DRAG_MAX_DISTANCE, getResources().getDisplayMetrics());
        mRefreshView = new ProgressBar(context);
        mRefreshView.setIndeterminate(true);
        mRefreshView.setVisibility(View.GONE);
        addView(mRefreshView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        if (mRefreshing != refreshing) {
            setRefreshing(refreshing, false);
        }
    }

    private void setRefreshing(boolean refreshing, boolean notify) {
        ensureTarget();
        mRefreshing = refreshing;
        if (refreshing) {
            setTargetOffsetTop(mTotalDragDistance);
            mRefreshView.setVisibility(View.VISIBLE);
            if (notify && mListener != null) {
                mListener.onRefresh();
            }
        } else {
            mRefreshView.setVisibility(View.GONE);
            setTargetOffsetTop(0);
        }
    }

    private void ensureTarget() {
        if (mTarget != null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mRefreshView) {
                mTarget = child;
            }
        }
    }

    private boolean canChildScrollUp() {
        return mTarget.canScrollVertically(-1);
    }

    private void setTargetOffsetTop(int offset) {
        if (mTarget != null) {
            mTarget.offsetTopAndBottom(offset - mCurrentOffsetTop);
        }
        mCurrentOffsetTop = offset;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ensureTarget();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (mTarget != null) {
            mTarget.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        mRefreshView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(mTotalDragDistance, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        ensureTarget();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        if (mTarget != null) {
            mTarget.layout(left, top + mCurrentOffsetTop, left + width, top + height + mCurrentOffsetTop);
        }
        int spinnerLeft = left + (width - mRefreshView.getMeasuredWidth()) / 2;
        int spinnerTop = top + (mTotalDragDistance - mRefreshView.getMeasuredHeight()) / 2;
        mRefreshView.layout(spinnerLeft, spinnerTop, spinnerLeft + mRefreshView.getMeasuredWidth(),
                spinnerTop + mRefreshView.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureTarget();
        if (!isEnabled() || mTarget == null || canChildScrollUp() || mRefreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setTargetOffsetTop(0);
                mActivePointerId = ev.getPointerId(0);
                mIsBeingDragged = false;
                mInitialMotionY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    return false;
                }
                if (ev.getY(index) - mInitialMotionY > mTouchSlop && !mIsBeingDragged) {
                    mIsBeingDragged = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                mActivePointerId = -1;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mIsBeingDragged) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    return false;
                }
                float overScroll = (ev.getY(index) - mInitialMotionY) * DRAG_RATE;
                int offset = (int) Math.max(0, Math.min(overScroll, mTotalDragDistance * 1.5f));
                mRefreshView.setVisibility(offset > 0 ? View.VISIBLE : View.GONE);
                setTargetOffsetTop(offset);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int index = ev.findPointerIndex(mActivePointerId);
                mIsBeingDragged = false;
                mActivePointerId = -1;
                float overScroll = index < 0 ? 0 : (ev.getY(index) - mInitialMotionY) * DRAG_RATE;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && overScroll > mTotalDragDistance) {
                    setRefreshing(true, true);
                } else {
                    setRefreshing(false, false);
                }
                return false;
            }
        }
        return true;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
