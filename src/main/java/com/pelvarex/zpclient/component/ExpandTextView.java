/*
 * Holds a content TextView and a toggle TextView in a vertical layout, and onMeasure decides
 * whether the toggle appears. After a text change or a new width, it first measures the full text.
 * Only if that runs past three lines does it cap the lines, label and show the toggle, and measure
 * again. Clicking the toggle flips mCollapsed and the content's line cap.
 */
package com.pelvarex.zpclient.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开的文字：超过三行时收起，点击“展开”显示全文，点击“收起”恢复。
 * The text goes into getContentTextView(); android:textSize and android:textColor of the layout
 * apply to it. New text starts collapsed.
 */
public class ExpandTextView extends LinearLayout {

    private static final int COLLAPSED_LINES = 3;

    private TextView mContentTextView;
    private TextView mToggleTextView;
    /**
     * True while the content is capped at COLLAPSED_LINES; read both by onMeasure and by the
     * toggle's click handler.
     */
    private boolean mCollapsed = true;
    /**
     * Forces the next onMeasure to re-check the line count even at the same width; it is cleared
     * there and set again on each text change.
     */
    private boolean mRelayout = true;
    /**
     * -1 matches no measured width, so the first measure always takes the full path.
     */
    private int mLastWidth = -1;

    public ExpandTextView(Context context) {
        super(context);
        init(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        mContentTextView = new TextView(context);
        if (attrs != null) {
            // hasValue(0) and hasValue(1) follow the order of this array. The size arrives in
            // pixels, hence COMPLEX_UNIT_PX.
            TypedArray a = context.obtainStyledAttributes(attrs,
                    new int[]{android.R.attr.textSize, android.R.attr.textColor});
            if (a.hasValue(0)) {
                mContentTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimensionPixelSize(0, 0));
            }
            if (a.hasValue(1)) {
                mContentTextView.setTextColor(a.getColorStateList(1));
            }
            a.recycle();
        }
        addView(mContentTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mToggleTextView = new TextView(context);
        mToggleTextView.setTextColor(Color.rgb(0x33, 0x99, 0xFF));
        mToggleTextView.setVisibility(View.GONE);
        mToggleTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does not set mRelayout, so the next onMeasure at the same width keeps
                // the toggle visible with the label set here.
                mCollapsed = !mCollapsed;
                mContentTextView.setMaxLines(mCollapsed ? COLLAPSED_LINES : Integer.MAX_VALUE);
                mToggleTextView.setText(mCollapsed ? "展开" : "收起");
            }
        });
        addView(mToggleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mContentTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text change collapses the content again and asks for a new measure.
                mCollapsed = true;
                mRelayout = true;
                requestLayout();
            }
        });
    }

    public TextView getContentTextView() {
        return mContentTextView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Skips the line check when nothing changed or the view is gone. A gone view leaves
        // mRelayout as it is, so the check still runs once the view is measured while visible.
        if ((!mRelayout && width == mLastWidth) || getVisibility() == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mRelayout = false;
        mLastWidth = width;

        // Measures the full text first to learn whether it needs collapsing at all; again whenever
        // the text or the width changes.
        mToggleTextView.setVisibility(View.GONE);
        mContentTextView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, text that takes five lines at this width is capped at three while collapsed
        // and gets the label 展开. Text of three lines or fewer keeps the toggle gone, and the first
        // measure stands.
        if (mContentTextView.getLineCount() <= COLLAPSED_LINES) {
            return;
        }
        if (mCollapsed) {
            mContentTextView.setMaxLines(COLLAPSED_LINES);
        }
        mToggleTextView.setText(mCollapsed ? "展开" : "收起");
        mToggleTextView.setVisibility(View.VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
