/*
 * The scroll listener calls loadMore each time the last data row is in view. loadMore proceeds
 * only when loading is allowed, a listener is set and no load is running; it then sets mLoading
 * and posts the footer display and the callback. The caller ends each load with
 * onLoadMoreComplete, which clears mLoading and hides the footer content.
 */
package com.pelvarex.zpclient.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 滚动到底部时加载更多的列表。
 * Loading is offered only after setCanLoadMore(true); when the last row comes into view the
 * listener is called once, with a loading footer shown, until onLoadMoreComplete.
 */
public class LoadMoreListView extends ListView {

    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * Off by default, so nothing loads until setCanLoadMore(true) is called.
     */
    private boolean mCanLoadMore = false;
    /**
     * Set in loadMore before posting, so further scroll events that arrive before the callback
     * runs do not start a second load.
     */
    private boolean mLoading = false;
    private View mFooterContent;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The footer stays in the list; only its content is shown while loading, so that a hidden
        // footer takes no room.
        LinearLayout footer = new LinearLayout(context);
        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView text = new TextView(context);
        text.setText("正在加载…");
        text.setPadding(padding, 0, 0, 0);
        content.addView(text);
        content.setVisibility(View.GONE);
        footer.addView(content, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mFooterContent = content;
        // The footer is added as not selectable, so it cannot be selected or clicked as a list
        // item.
        addFooterView(footer, null, false);

        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // rows leaves out headers and footers, so a list with no data rows never triggers
                // loading. For example, 20 rows, no header and one footer give totalItemCount 21.
                // With firstVisibleItem 12 and 9 visible items the sum is 21, which is at least
                // 20, so the last row is in view.
                int rows = totalItemCount - getHeaderViewsCount() - getFooterViewsCount();
                if (rows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount()) {
                    loadMore();
                }
            }
        });
    }

    private void loadMore() {
        if (!mCanLoadMore || mLoading || mOnLoadMoreListener == null) {
            return;
        }
        mLoading = true;
        // Posted, since onScroll runs inside a layout pass.
        post(new Runnable() {
            @Override
            public void run() {
                mFooterContent.setVisibility(View.VISIBLE);
                mOnLoadMoreListener.onLoadMore();
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        mOnLoadMoreListener = onLoadMoreListener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
    }

    public void onLoadMoreComplete() {
        // Until this is called mLoading stays set and no further load starts; after it, the next
        // scroll event that reaches the end may start another load.
        mLoading = false;
        mFooterContent.setVisibility(View.GONE);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
