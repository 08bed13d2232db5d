/*
 * One click listener, built in the constructor, serves all rows; it finds its row through the view
 * tag that getView sets on each bind. Selecting a row refreshes the list, so getView repaints
 * every background from mSelectedPosition. setSelectedPositionNoNotify swaps list and selection
 * without that refresh.
 */
package com.pelvarex.zpclient.adpater;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvarex.zpclient.model.SimpleItem;

import java.util.ArrayList;

/**
 * 级联菜单的列表适配器。
 * The selected row gets the selected background, the others the normal one (drawable or colour
 * resources). Rows handle their own clicks: a click selects the row and then reaches the
 * OnItemClickListener.
 */
public class MenuItemAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<SimpleItem> mListData;
    private int mSelectedBackground;
    private int mNormalBackground;
    /**
     * -1 matches no row, so every row starts with the normal background.
     */
    private int mSelectedPosition = -1;
    private OnItemClickListener mOnItemClickListener;
    private View.OnClickListener mOnClickListener;

    public MenuItemAdapter(Context context, ArrayList<SimpleItem> listData, int selectedBackground, int normalBackground) {
        this.mContext = context;
        this.mListData = listData;
        this.mSelectedBackground = selectedBackground;
        this.mNormalBackground = normalBackground;
        this.mOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is reset on every bind, so a recycled row reports the position it shows
                // now, not the one it was built for.
                int position = (Integer) view.getTag();
                setSelectedPosition(position);
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position);
                }
            }
        };
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private void setSelectedPosition(int position) {
        mSelectedPosition = position;
        // The refresh re-runs getView for the visible rows, which moves the selected background to
        // the new row and clears it from the old one.
        notifyDataSetChanged();
    }

    /**
     * 设置选中项和列表，但不通知刷新
     */
    public void setSelectedPositionNoNotify(int position, ArrayList<SimpleItem> listData) {
        // Neither change redraws anything; the list keeps showing the old items and selection
        // until notifyDataSetChanged is called.
        this.mListData = listData;
        this.mSelectedPosition = position;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mListData == null ? 0 : mListData.size();
    }

    @Override
    public SimpleItem getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        // Rows are built once and then recycled, and only text, tag and background change per
        // bind. The padding is 12dp, for example 24 px at a density of 2.
        if (convertView == null) {
            view = new TextView(mContext);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    mContext.getResources().getDisplayMetrics());
            view.setPadding(padding, padding, padding, padding);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            view.setTextColor(Color.BLACK);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            view.setOnClickListener(mOnClickListener);
        } else {
            view = (TextView) convertView;
        }
        view.setTag(position);
        view.setText(getItem(position).getName());
        // The background is set for every row, not only the selected one, because a recycled view
        // may still carry the selected background from another position.
        view.setBackgroundResource(position == mSelectedPosition ? mSelectedBackground : mNormalBackground);
        return view;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
